package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

//alarm/get  alarm/set 获取/设置GPS报警标志位
public class MessageGetSetResBean extends ResponseBean {
    
    /**
     * 换算的flag位数值，默认，0，需要看具体那一位，调用
     * getOverSpeedState 是否超速报警
     * getDevRmState 主电源移除报警
     * getPowerDownState 断电报警
     * getTirePressureSate 是否胎压报警
     * 
     * 超速报警=1
     * 主电源移除报警=2
     * 断电报警=4
     * 胎压报警=8
     */
    public int flag;
    
    /**
     * Takes the raw combined value; bits above 0x08 are ignored by the getters.
     */
    public void setFlag(int flag) {
    	this.flag = flag;
    }

	/**GPS超速报警*/
	public boolean getOverSpeedState() {
        // Each getter tests one bit. For example, flag 5 makes over-speed and power-down true and
        // the other two false.
        return (this.flag & 0x01) == 0x01;
    }

	/**GPS主电源移除报警*/
    public boolean getDevRmState() {
        return (this.flag & 0x02) == 0x02;
    }
    /**GPS断电报警*/
    public boolean getPowerDownState() {
        return (this.flag & 0x04) == 0x04;
    }
    /**GPS胎压报警*/
    public boolean getTirePressureSate() {
        return (this.flag & 0x08) == 0x08;
    }
}
