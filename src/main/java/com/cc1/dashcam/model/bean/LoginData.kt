/*
 * Mutable login profile that Gson fills from JSON: contact, account, branch, company, role and
 * product-login flags.
 */
package com.cc1.dashcam.model.bean

import com.google.gson.annotations.SerializedName

class LoginData {
    var mContactID: Int = 0
    @SerializedName("contact_ID")
    var mContactId: Int = 0
    /**
     * Keys differ in case from field to field (Account_ID, branch_ID, IS_HOS_Login), so each
     * annotation must match the server spelling exactly.
     */
    @SerializedName("Account_ID")
    var mAccountID: String? = ""
    @SerializedName("branch_ID")
    var mBranchID: Long? = 0
    @SerializedName("Branch_LogoPath")
    var mBranchLogoPath: String? = ""
    @SerializedName("branch_Name")
    var mBranchName: String? = ""
    @SerializedName("company_ID")
    var mCompanyID: Long? = 0
    @SerializedName("company_LogoPath")
    var mCompanyLogoPath: String? = ""
    @SerializedName("company_Name")
    var mCompanyName: String? = ""
    @SerializedName("contact_LogoPath")
    var mContactLogoPath: String? = ""
    @SerializedName("contact_Name")
    var mContactName: String? = ""
    @SerializedName("contact_Type")
    var mContactType: String? = ""
    /**
     * Nullable Boolean: a JSON null clears the false default, so readers must handle null.
     */
    @SerializedName("IS_HOS_Login")
    var mISHOSLogin: Boolean? = false
    @SerializedName("IS_TELEMATICS_Login")
    var mISTELEMATICSLogin: Boolean? = false
    @SerializedName("IS_TMS_Login")
    var mISTMSLogin: Boolean? = false
    @SerializedName("Is_Location")
    var mIsLocation: Boolean? = false
    @SerializedName("roleId")
    var mRoleId: Long? = 0
    @SerializedName("roleName")
    var mRoleName: String? = ""

    @SerializedName("wialonToken")
    var mWialonToken: String? = ""

}
