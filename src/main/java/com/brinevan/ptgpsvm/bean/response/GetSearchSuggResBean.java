/*
 * Search-suggestion response that holds the matching Suggestion entries.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.pojo.Suggestion;

import java.util.ArrayList;

public class GetSearchSuggResBean extends ResponseBean {

	public ArrayList<Suggestion> vehicle;
}
