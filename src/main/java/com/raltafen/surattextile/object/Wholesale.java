/*
 * Holds one catalog record as plain mutable fields, with matching getters and setters that store
 * and return values unchecked. The two full constructors copy their arguments one to one and
 * differ only in whether _id is set. Not every accessor name echoes its field: the catalog name
 * and code live in _name and _code.
 */
package com.raltafen.surattextile.object;

public class Wholesale {
    /**
     * Three int fields declared together; each defaults to 0 when a constructor does not set it.
     */
    public int _id, _catalogId, _categoryId;
    public String _name, _code;
    public float _price;
    public String _catalogImg;
    public String _categoryName;
    /**
     * Kept as a String rather than a boolean, so whatever text the caller passes is stored as it
     * came.
     */
    public String _isShow;
    public String _userId;
    public String _catalogDesc;
    public String _usertype;

    /**
     * Leaves the ints at 0, _price at 0.0f and every string null.
     */
    public Wholesale(){

    }

    /**
     * Positional arguments in an order unlike the field list: categoryId comes after categoryName
     * and catalogImage. Swapping two arguments of the same type compiles silently; only a swap
     * between an int and a String is caught by the compiler.
     */
    public Wholesale(int id, int catalogId, String name, String code, float price,
                     String catalogImage, String categoryName, int categoryId,
                     String is_Show, String userId, String userType, String catalogdescription){
        this._id = id;
        this._catalogId = catalogId;
        this._name = name;
        this._code = code;
        this._price = price;
        this._catalogImg = catalogImage;
        this._categoryName = categoryName;
        this._categoryId = categoryId;
        this._isShow = is_Show;
        this._userId = userId;
        this._usertype = userType;
        this._catalogDesc = catalogdescription;
    }

    /**
     * Same order as the longer constructor minus the leading id, so _id stays 0 until setId is
     * called.
     */
    public Wholesale(int catalogId, String name, String code, float price,
                     String catalogImage, String categoryName, int categoryId,
                     String is_Show, String userId, String userType, String catalogdescription){
        this._catalogId = catalogId;
        this._name = name;
        this._code = code;
        this._price = price;
        this._catalogImg = catalogImage;
        this._categoryName = categoryName;
        this._categoryId = categoryId;
        this._isShow = is_Show;
        this._userId = userId;
        this._usertype = userType;
        this._catalogDesc = catalogdescription;
    }

    public void setId(int id){
        this._id = id;
    }
    public void setCatalogId(int catalogId){
        this._catalogId = catalogId;
    }
    public void setCatalogName(String name){
        this._name = name;
    }
    public void setCatalogCode(String code){
        this._code = code;
    }
    public void setPrice(float price){
        this._price = price;
    }
    public void setCatalogImg(String catalogImage){
        this._catalogImg = catalogImage;
    }
    public void setCategoryName(String categoryName){
        this._categoryName = categoryName;
    }
    public void setCategoryId(int categoryId){
        this._categoryId = categoryId;
    }
    public void setIsShow(String is_Show){
        this._isShow = is_Show;
    }
    public void setUserId(String userId){
        this._userId = userId;
    }
    public void setUserType(String userType){
        this._usertype = userType;
    }
    public void setCatalogDesc(String catalogdescription){
        this._catalogDesc = catalogdescription;
    }

    public int getId(){
        return this._id;
    }
    public int getCatalogId(){
        return this._catalogId;
    }
    /**
     * Reads _name, the field that setCatalogName writes.
     */
    public String getCatalogName(){
        return this._name;
    }
    /**
     * Reads _code, the field that setCatalogCode writes.
     */
    public String getCatalogCode(){
        return this._code;
    }
    public float getPrice(){
        return this._price;
    }
    public String getCatalogImg(){
        return this._catalogImg;
    }
    public String getCategoryName(){
        return this._categoryName;
    }
    public int getCategoryId(){
        return this._categoryId;
    }
    public String getIsShow(){
        return this._isShow;
    }
    public String getUserId(){
        return this._userId;
    }
    public String getCatalogDesc(){
        return this._catalogDesc;
    }
    public String getUserType(){
        return this._usertype;
    }

}
