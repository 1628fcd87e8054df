/*
 * Holds the configuration values used to initialise the SDK: service URLs, identifiers, signing
 * key, device id and referrer. Constructors fill the core fields, and every field also has a
 * setter, so values can change after construction. ua, verifyNameKey, userType and key_sed are
 * never set by a constructor, only through their setters. Getters return whatever was last stored,
 * including null.
 */
package com.velbetor.tfsdk;

public class TFSdkInitParamsNew {

    private String base_url;

    private String app_id;
    private String package_name;
    private String company_id;
    private String sign_key;

    private String scoreConfigUrl;
    private String oaid;

    /**
     * Deprecated yet still settable and readable, and null unless setVerifyNameKey is called.
     */
    @Deprecated
    private String verifyNameKey;
    @Deprecated
    private String userType;
    private String ua;

    /**
     * Keeps this literal default unless setKey_sed replaces it, because no constructor takes this
     * value.
     */
    private String key_sed = "YOUR_KEY";
    /**
     * Defaults to an empty string; both constructors overwrite it, the shorter one with "" as
     * well.
     */
    private String refer = "";

    /**
     * Leaves ua, verifyNameKey and userType null and keeps the default key_sed.
     */
    public TFSdkInitParamsNew(String base_url, String app_id, String package_name, String company_id, String sign_key,
                              String scoreConfigUrl, String oaid,String refer) {
        this.base_url = base_url;
        this.app_id = app_id;
        this.package_name = package_name;
        this.company_id = company_id;
        this.sign_key = sign_key;
        this.scoreConfigUrl = scoreConfigUrl;
        this.oaid = oaid;
        this.refer = refer;
    }


    public TFSdkInitParamsNew(String base_url, String app_id, String package_name, String company_id, String sign_key,
                              String scoreConfigUrl, String oaid) {
       // Delegates with refer set to "", so getRefer returns empty rather than null for objects
       // built this way.
       this(base_url, app_id, package_name, company_id, sign_key,scoreConfigUrl, oaid,"");
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setScoreConfigUrl(String scoreConfigUrl) {
        this.scoreConfigUrl = scoreConfigUrl;
    }

    public void setVerifyNameKey(String verifyNameKey) {
        this.verifyNameKey = verifyNameKey;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setKey_sed(String key_sed) {
        this.key_sed = key_sed;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }


    public String getApp_id() {
        return app_id;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getKey_sed() {
        return key_sed;
    }

    public String getOaid() {
        return oaid;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * Returns "" from the seven-argument constructor, and null only if null was passed or set
     * explicitly.
     */
    public String getRefer() {
        return refer;
    }

    public String getScoreConfigUrl() {
        return scoreConfigUrl;
    }

    public String getSign_key() {
        return sign_key;
    }

    public String getUa() {
        return ua;
    }

    public String getUserType() {
        return userType;
    }

    public String getVerifyNameKey() {
        return verifyNameKey;
    }
}
