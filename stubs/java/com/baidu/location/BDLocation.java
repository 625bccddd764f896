// Stand-in for the Baidu location SDK, which no registry serves: one location fix with its address.
package com.baidu.location;

public class BDLocation {
    private String country, province, city, district, town, street, streetNumber, adCode, addrStr, locationDescribe;

    /** The device's fixed position: address parts only when asked for, as the SDK does. */
    BDLocation(boolean withAddress, boolean withDescribe) {
        if (withAddress) {
            country = "中国";
            province = "浙江省";
            city = "杭州市";
            district = "西湖区";
            town = "西湖街道";
            street = "文三路";
            streetNumber = "90号";
            adCode = "330106";
            addrStr = country + province + city + district + street + streetNumber;
        }
        if (withDescribe) locationDescribe = "在东部软件园附近";
    }

    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getTown() { return town; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAdCode() { return adCode; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
}
