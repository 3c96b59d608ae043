/*
 * Holds one product record as plain mutable fields, with a getter and a setter for each field.
 * Neither side checks or converts values, so nulls, negatives and zero pass through unchanged. The
 * two full constructors copy their arguments field by field and differ only in that the longer one
 * also sets _id. Because every field is public, other code may read or write the fields directly
 * and bypass the accessors.
 */
package com.raltafen.surattextile.object;

public class Product {
    /**
     * Left at 0 by the no-argument constructor and by the constructor without an id; only the
     * longer constructor or setId gives it another value.
     */
    public int _id;
    public String _uid;
    public int _productid;
    public String _proname;
    public float _rate;
    public String _productdesc;
    public int _qty;
    public String _unitname;
    public String _productimg;
    public String _catname;
    public int _privacytype;
    public String _adminemail;
    public int _isqty;
    public String _usertype;
    public String _product_visible;

    /**
     * Leaves every field at its Java default: 0 for the ints, 0.0f for the rate and null for every
     * string, so callers fill it through the setters or the public fields.
     */
    public Product(){

    }
    /**
     * Arguments are positional, and their order differs from the field list. is_qty comes before
     * privacy_type, and both are ints, so swapping them still compiles but stores each value in
     * the other's field.
     */
    public Product(int id, String userId, int product_id, String product_name, float rate,
                   String productdescription, int productqty, String rate_unit, String finalurl,
                   String productcategory, int is_qty, int privacy_type, String adminemail, String userType, String product_visible){
        this._id = id;
        this._uid = userId;
        this._productid = product_id;
        this._proname = product_name;
        this._rate = rate;
        this._productdesc = productdescription;
        this._qty = productqty;
        this._unitname = rate_unit;
        this._productimg = finalurl;
        this._catname = productcategory;
        this._privacytype = privacy_type;
        this._adminemail = adminemail;
        this._usertype = userType;
        this._isqty = is_qty;
        this._product_visible = product_visible;
    }

    /**
     * Same argument order as the longer constructor minus the leading id, so _id stays 0 until
     * setId is called.
     */
    public Product(String userId, int product_id, String product_name, float rate,
                   String productdescription, int productqty, String rate_unit, String finalurl,
                   String productcategory, int is_qty, int privacy_type, String adminemail, String userType, String product_visible){
        this._uid = userId;
        this._productid = product_id;
        this._proname = product_name;
        this._rate = rate;
        this._productdesc = productdescription;
        this._qty = productqty;
        this._unitname = rate_unit;
        this._productimg = finalurl;
        this._catname = productcategory;
        this._privacytype = privacy_type;
        this._adminemail = adminemail;
        this._usertype = userType;
        this._isqty = is_qty;
        this._product_visible = product_visible;
    }

    /**
     * Assigns without any check; the same holds for every setter below, and the string setters
     * also accept null.
     */
    public void setId(int id){
        this._id = id;
    }
    public void setUId(String userId){
        this._uid = userId;
    }
    public void setProId(int product_id){
        this._productid = product_id;
    }
    public void setProQty(int productqty){
        this._qty = productqty;
    }
    public void setPrivacyType(int privacy_type){
        this._privacytype = privacy_type;
    }
    public void setIsQty(int is_qty){
        this._isqty = is_qty;
    }
    public void setRate(float rate){
        this._rate = rate;
    }
    public void setProName(String product_name){
        this._proname = product_name;
    }
    public void setProductDesc(String productdescription){
        this._productdesc = productdescription;
    }
    public void setUnitName(String rate_unit){
        this._unitname = rate_unit;
    }
    public void setProductImg(String finalurl){
        this._productimg = finalurl;
    }
    public void setCatName(String productcategory){
        this._catname = productcategory;
    }
    public void setUserType(String userType){
        this._usertype = userType;
    }
    public void setAdminEmail(String adminemail){
        this._adminemail = adminemail;
    }
    public void setProductVisible(String product_visible){
        this._product_visible = product_visible;
    }

    /**
     * Each getter returns the field as stored; a string getter returns null for anything never
     * set.
     */
    public int getId(){
        return this._id;
    }
    public String getUId(){
        return this._uid;
    }
    public int getProId(){
        return this._productid;
    }
    public int getProQty(){
        return this._qty;
    }
    public int getPrivacyType(){
        return this._privacytype;
    }
    public int getIsQty(){
        return this._isqty;
    }
    public float getRate(){
        return this._rate;
    }
    public String getUserType(){
        return this._usertype;
    }
    public String getProName(){
        return this._proname;
    }
    public String getProductDesc(){
        return this._productdesc;
    }
    public String getUnitName(){
        return this._unitname;
    }
    public String getProductImg(){
        return this._productimg;
    }
    public String getCatName(){
        return this._catname;
    }
    public String getAdminEmail(){
        return this._adminemail;
    }
    public String getProductVisible() { return this._product_visible; }

}
