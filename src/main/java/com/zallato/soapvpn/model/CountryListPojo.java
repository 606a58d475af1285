/*
 * Plain holder for one country row with four String fields, set either through the full
 * constructor or through setters after the empty one.
 */
package com.zallato.soapvpn.model;

/**
 * One row of the country list, built from an .ovpn file name or read from the database; not JSON.
 */
public class CountryListPojo {

    private String countryname;
    private String countryfilename;
    private String countryCode;
    private String status;

    /**
     * Empty constructor for filling the fields one by one through the setters.
     */
    public CountryListPojo() {
    }

    /**
     * The argument order is name, file name, code, status. All four are Strings, so a swapped
     * order still compiles.
     */
    public CountryListPojo(String countryname, String countryfilename, String countryCode, String status) {
        this.countryname = countryname;
        this.countryfilename = countryfilename;
        this.countryCode = countryCode;
        this.status = status;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountryfilename() {
        return countryfilename;
    }

    public void setCountryfilename(String countryfilename) {
        this.countryfilename = countryfilename;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
