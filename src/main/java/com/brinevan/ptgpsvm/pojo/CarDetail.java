/*
 * Plain holder of one vehicle's details as strings: plate, status, company, brand and two drivers'
 * names and phones.
 */
package com.brinevan.ptgpsvm.pojo;

public class CarDetail {
    public String vehicleId;
    public String vehicleNo;
    public String status;
    public String driveName;
    public String drivePhone;
    public String drive2Name;
    public String drive2Phone;
    public String brand;
    public String company;
}
