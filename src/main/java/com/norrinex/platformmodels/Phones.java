/*
 * A serializable phone contact split into title, country number, area code and number.
 * getFullNumber joins the last three parts into one string.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;

public class Phones implements Serializable {
    private String title;
    private String areaCode;
    private String countryNumber;
    private String number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Country number has only a setter; it is read back only through getFullNumber.
     */
    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return country number, area code and number joined (the parts that exist), for a tel: link
     */
    public String getFullNumber() {
        // Parts are appended with no separators, and null parts are skipped. For example, country
        // "55", area "11" and number "999" give "5511999". If all three are null, the result is
        // "".
        StringBuilder fullNumber = new StringBuilder();
        if (countryNumber != null)
            fullNumber.append(countryNumber);
        if (areaCode != null)
            fullNumber.append(areaCode);
        if (number != null)
            fullNumber.append(number);
        return fullNumber.toString();
    }
}
