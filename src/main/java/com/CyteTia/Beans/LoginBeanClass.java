/*
 * Holds a login result: a status string, a message and a list of DataBean records, each describing
 * one member's profile, contact, address, account flags and bank fields. The outer and inner
 * classes are plain holders whose setters store arguments unchanged and whose getters return them,
 * with no validation or conversion. Many DataBean fields are typed Object rather than String or
 * int, so their values carry whatever runtime type was assigned, and readers must check with
 * instanceof before casting. Primitive fields read 0 or false when never set, which can't be told
 * apart from real zeros or false flags.
 */
package com.CyteTia.Beans;

import com.CyteTia.Utills.SuperCastClass;

import java.util.List;

/**
 * Success or failure is not derived here. The caller decides from status and message what the
 * result means, and the data list is separate from both.
 */
public class LoginBeanClass  extends SuperCastClass{

    private String status;
    private String message;
    /**
     * Null until setData is called. A caller reading the first record should check for null and
     * for an empty list before calling get(0), which otherwise throws IndexOutOfBoundsException.
     */
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list affect this
     * object's contents.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the given reference without copying, so later changes the caller makes to that list
     * show up here too.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so records can be built and filled without an enclosing LoginBeanClass.
     * It has no constructor of its own, so the default no-argument one applies and every field
     * starts at null, 0 or false.
     */
    public static class DataBean {

        /**
         * MsrNo, ParentMsrNo, GroupLeaderMsrNo and the other int fields read 0 if never set.
         * IntroMsrNo is an Object instead, so it reads null and may hold a value of any type.
         */
        private int MsrNo;
        private String MemberID;
        private String Title;
        private String FirstName;
        /**
         * Object-typed fields such as MiddleName accept any value, so a String, a number or null
         * can all be stored. Code that prints one gets its toString() result, and code that needs
         * text must check the type first.
         */
        private Object MiddleName;
        private String LastName;
        private Object CareOf;
        private Object CareOfName;
        private String Email;
        private Object DOB;
        private Object Gender;
        private Object LoginID;
        /**
         * Password and TransactionPassword are plain Strings that their accessors store and return
         * unchanged. Nothing here transforms or clears them.
         */
        private String Password;
        private String TransactionPassword;
        /**
         * Mobile is a String while Mobile1, STDCode and Ladline are Objects, so the phone values
         * differ in type, and equals between a String and, say, an Integer returns false.
         */
        private String Mobile;
        private Object Mobile1;
        private Object STDCode;
        private Object Ladline;
        private String Address;
        private Object Landmark;
        /**
         * CountryID, StateID and CityID are ints defaulting to 0, while CityName is a String
         * defaulting to null. Nothing keeps the IDs and the name consistent with each other.
         */
        private int CountryID;
        private int StateID;
        private int CityID;
        private String CityName;
        private Object ZIP;
        /**
         * The S_ group repeats the contact and address fields, but every one is typed Object. This
         * includes S_CountryID, S_StateID and S_CityID, which are ints in the group above, so
         * numeric reads need a cast or parse.
         */
        private Object S_ContactNo;
        private Object S_Address;
        private Object S_Landmark;
        private Object S_CountryID;
        private Object S_StateID;
        private Object S_CityID;
        private Object S_CityName;
        private Object S_ZIP;
        private Object IPAddress;
        private Object MemberDesc;
        /**
         * MemberType is text and MemberTypeID is an int. They are set separately, and nothing here
         * checks that they describe the same type.
         */
        private String MemberType;
        private int MemberTypeID;
        private Object RegisterSources;
        /**
         * These four flags and the later booleans default to false, so a record whose flags were
         * never set looks unsubscribed and unverified.
         */
        private boolean IsEmailSubscribe;
        private boolean IsSMSSubscribe;
        private boolean IsEmailVerify;
        private boolean IsMobileVerify;
        private Object LastLoginIP;
        /**
         * LastLoginDate, DOJ, AddDate and LastUpdate are kept as Strings with no parsing, so any
         * date format stays as given. Comparing them as text orders them correctly only when the
         * format sorts lexically, such as year first.
         */
        private String LastLoginDate;
        private Object TrackID;
        private Object IntroMsrNo;
        private int ParentMsrNo;
        private Object Leg;
        /**
         * PackageID is an int defaulting to 0, while the DOA, PanNumber and PaymentMode fields
         * below are Object-typed and default to null.
         */
        private int PackageID;
        private String DOJ;
        private Object DOA;
        private Object PanNumber;
        private Object PaymentMode;
        private Object SecurityQuestion;
        private Object SecurityAnswer;
        /**
         * MemberStatus is free text. Nothing here restricts it to a fixed set of values or relates
         * it to IsActive or IsDelete.
         */
        private String MemberStatus;
        private int AutoDebitEMI;
        private int GroupLeaderMsrNo;
        private Object GroupLeaderDate;
        /**
         * IsDelete and IsActive are independent booleans, so both can be true at once. Callers
         * that need a single member state must decide how to combine them.
         */
        private boolean IsDelete;
        private boolean IsActive;
        private String AddDate;
        private String LastUpdate;
        private Object MenuIDStr;
        private Object SMSAPI;
        /**
         * DmrTypeID is an int while DMR next to it is an Object, and neither accessor looks at the
         * other field.
         */
        private int DmrTypeID;
        private Object DMR;
        /**
         * ispancard and isaeps begin with lower case, unlike the other flags, which makes their
         * getters isIspancard and isIsaeps.
         */
        private boolean ispancard;
        private boolean isaeps;
        /**
         * The three bank fields are Object-typed and start null, so a record without bank details
         * reads null from each getter.
         */
        private Object bankname;
        private Object bankifsc;
        private Object bankac;
        /**
         * IsFlightActive and IsBusActive are separate flags, each false until set.
         */
        private boolean IsFlightActive;
        private boolean IsBusActive;
        /**
         * MemberImage, ParentID and ParentName are Strings holding text as set. ParentID is text
         * while ParentMsrNo above is an int, and nothing here links the two.
         */
        private String MemberImage;
        private String ParentID;
        private String ParentName;

        public int getMsrNo() {
            return MsrNo;
        }

        public void setMsrNo(int MsrNo) {
            this.MsrNo = MsrNo;
        }

        public String getMemberID() {
            return MemberID;
        }

        public void setMemberID(String MemberID) {
            this.MemberID = MemberID;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String FirstName) {
            this.FirstName = FirstName;
        }

        /**
         * The return type is Object, so a caller writing String m = (String) getMiddleName() gets
         * a ClassCastException if another type was stored, while null passes the cast unchanged.
         */
        public Object getMiddleName() {
            return MiddleName;
        }

        public void setMiddleName(Object MiddleName) {
            this.MiddleName = MiddleName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String LastName) {
            this.LastName = LastName;
        }

        public Object getCareOf() {
            return CareOf;
        }

        public void setCareOf(Object CareOf) {
            this.CareOf = CareOf;
        }

        public Object getCareOfName() {
            return CareOfName;
        }

        public void setCareOfName(Object CareOfName) {
            this.CareOfName = CareOfName;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public Object getDOB() {
            return DOB;
        }

        public void setDOB(Object DOB) {
            this.DOB = DOB;
        }

        public Object getGender() {
            return Gender;
        }

        public void setGender(Object Gender) {
            this.Gender = Gender;
        }

        public Object getLoginID() {
            return LoginID;
        }

        public void setLoginID(Object LoginID) {
            this.LoginID = LoginID;
        }

        /**
         * Returns the stored String reference as-is, with no masking.
         */
        public String getPassword() {
            return Password;
        }

        public void setPassword(String Password) {
            this.Password = Password;
        }

        public String getTransactionPassword() {
            return TransactionPassword;
        }

        public void setTransactionPassword(String TransactionPassword) {
            this.TransactionPassword = TransactionPassword;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String Mobile) {
            this.Mobile = Mobile;
        }

        public Object getMobile1() {
            return Mobile1;
        }

        public void setMobile1(Object Mobile1) {
            this.Mobile1 = Mobile1;
        }

        public Object getSTDCode() {
            return STDCode;
        }

        public void setSTDCode(Object STDCode) {
            this.STDCode = STDCode;
        }

        public Object getLadline() {
            return Ladline;
        }

        public void setLadline(Object Ladline) {
            this.Ladline = Ladline;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public Object getLandmark() {
            return Landmark;
        }

        public void setLandmark(Object Landmark) {
            this.Landmark = Landmark;
        }

        /**
         * Gives 0 when no country ID was set. The int type rules out null, unlike the Object-typed
         * S_CountryID.
         */
        public int getCountryID() {
            return CountryID;
        }

        public void setCountryID(int CountryID) {
            this.CountryID = CountryID;
        }

        public int getStateID() {
            return StateID;
        }

        public void setStateID(int StateID) {
            this.StateID = StateID;
        }

        public int getCityID() {
            return CityID;
        }

        public void setCityID(int CityID) {
            this.CityID = CityID;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String CityName) {
            this.CityName = CityName;
        }

        public Object getZIP() {
            return ZIP;
        }

        public void setZIP(Object ZIP) {
            this.ZIP = ZIP;
        }

        public Object getS_ContactNo() {
            return S_ContactNo;
        }

        public void setS_ContactNo(Object S_ContactNo) {
            this.S_ContactNo = S_ContactNo;
        }

        public Object getS_Address() {
            return S_Address;
        }

        public void setS_Address(Object S_Address) {
            this.S_Address = S_Address;
        }

        public Object getS_Landmark() {
            return S_Landmark;
        }

        public void setS_Landmark(Object S_Landmark) {
            this.S_Landmark = S_Landmark;
        }

        public Object getS_CountryID() {
            return S_CountryID;
        }

        public void setS_CountryID(Object S_CountryID) {
            this.S_CountryID = S_CountryID;
        }

        public Object getS_StateID() {
            return S_StateID;
        }

        public void setS_StateID(Object S_StateID) {
            this.S_StateID = S_StateID;
        }

        public Object getS_CityID() {
            return S_CityID;
        }

        public void setS_CityID(Object S_CityID) {
            this.S_CityID = S_CityID;
        }

        public Object getS_CityName() {
            return S_CityName;
        }

        public void setS_CityName(Object S_CityName) {
            this.S_CityName = S_CityName;
        }

        public Object getS_ZIP() {
            return S_ZIP;
        }

        public void setS_ZIP(Object S_ZIP) {
            this.S_ZIP = S_ZIP;
        }

        public Object getIPAddress() {
            return IPAddress;
        }

        public void setIPAddress(Object IPAddress) {
            this.IPAddress = IPAddress;
        }

        public Object getMemberDesc() {
            return MemberDesc;
        }

        public void setMemberDesc(Object MemberDesc) {
            this.MemberDesc = MemberDesc;
        }

        public String getMemberType() {
            return MemberType;
        }

        public void setMemberType(String MemberType) {
            this.MemberType = MemberType;
        }

        public int getMemberTypeID() {
            return MemberTypeID;
        }

        public void setMemberTypeID(int MemberTypeID) {
            this.MemberTypeID = MemberTypeID;
        }

        public Object getRegisterSources() {
            return RegisterSources;
        }

        public void setRegisterSources(Object RegisterSources) {
            this.RegisterSources = RegisterSources;
        }

        /**
         * The getter adds an is prefix in front of the field name IsEmailSubscribe, giving
         * isIsEmailSubscribe. Every boolean getter in this class is named the same way.
         */
        public boolean isIsEmailSubscribe() {
            return IsEmailSubscribe;
        }

        public void setIsEmailSubscribe(boolean IsEmailSubscribe) {
            this.IsEmailSubscribe = IsEmailSubscribe;
        }

        public boolean isIsSMSSubscribe() {
            return IsSMSSubscribe;
        }

        public void setIsSMSSubscribe(boolean IsSMSSubscribe) {
            this.IsSMSSubscribe = IsSMSSubscribe;
        }

        public boolean isIsEmailVerify() {
            return IsEmailVerify;
        }

        public void setIsEmailVerify(boolean IsEmailVerify) {
            this.IsEmailVerify = IsEmailVerify;
        }

        public boolean isIsMobileVerify() {
            return IsMobileVerify;
        }

        public void setIsMobileVerify(boolean IsMobileVerify) {
            this.IsMobileVerify = IsMobileVerify;
        }

        public Object getLastLoginIP() {
            return LastLoginIP;
        }

        public void setLastLoginIP(Object LastLoginIP) {
            this.LastLoginIP = LastLoginIP;
        }

        public String getLastLoginDate() {
            return LastLoginDate;
        }

        public void setLastLoginDate(String LastLoginDate) {
            this.LastLoginDate = LastLoginDate;
        }

        public Object getTrackID() {
            return TrackID;
        }

        public void setTrackID(Object TrackID) {
            this.TrackID = TrackID;
        }

        public Object getIntroMsrNo() {
            return IntroMsrNo;
        }

        public void setIntroMsrNo(Object IntroMsrNo) {
            this.IntroMsrNo = IntroMsrNo;
        }

        /**
         * Returns 0 for a record whose parent number was never set.
         */
        public int getParentMsrNo() {
            return ParentMsrNo;
        }

        public void setParentMsrNo(int ParentMsrNo) {
            this.ParentMsrNo = ParentMsrNo;
        }

        public Object getLeg() {
            return Leg;
        }

        public void setLeg(Object Leg) {
            this.Leg = Leg;
        }

        public int getPackageID() {
            return PackageID;
        }

        public void setPackageID(int PackageID) {
            this.PackageID = PackageID;
        }

        public String getDOJ() {
            return DOJ;
        }

        public void setDOJ(String DOJ) {
            this.DOJ = DOJ;
        }

        public Object getDOA() {
            return DOA;
        }

        public void setDOA(Object DOA) {
            this.DOA = DOA;
        }

        public Object getPanNumber() {
            return PanNumber;
        }

        public void setPanNumber(Object PanNumber) {
            this.PanNumber = PanNumber;
        }

        public Object getPaymentMode() {
            return PaymentMode;
        }

        public void setPaymentMode(Object PaymentMode) {
            this.PaymentMode = PaymentMode;
        }

        public Object getSecurityQuestion() {
            return SecurityQuestion;
        }

        public void setSecurityQuestion(Object SecurityQuestion) {
            this.SecurityQuestion = SecurityQuestion;
        }

        public Object getSecurityAnswer() {
            return SecurityAnswer;
        }

        public void setSecurityAnswer(Object SecurityAnswer) {
            this.SecurityAnswer = SecurityAnswer;
        }

        public String getMemberStatus() {
            return MemberStatus;
        }

        public void setMemberStatus(String MemberStatus) {
            this.MemberStatus = MemberStatus;
        }

        public int getAutoDebitEMI() {
            return AutoDebitEMI;
        }

        public void setAutoDebitEMI(int AutoDebitEMI) {
            this.AutoDebitEMI = AutoDebitEMI;
        }

        public int getGroupLeaderMsrNo() {
            return GroupLeaderMsrNo;
        }

        public void setGroupLeaderMsrNo(int GroupLeaderMsrNo) {
            this.GroupLeaderMsrNo = GroupLeaderMsrNo;
        }

        public Object getGroupLeaderDate() {
            return GroupLeaderDate;
        }

        public void setGroupLeaderDate(Object GroupLeaderDate) {
            this.GroupLeaderDate = GroupLeaderDate;
        }

        public boolean isIsDelete() {
            return IsDelete;
        }

        public void setIsDelete(boolean IsDelete) {
            this.IsDelete = IsDelete;
        }

        public boolean isIsActive() {
            return IsActive;
        }

        public void setIsActive(boolean IsActive) {
            this.IsActive = IsActive;
        }

        public String getAddDate() {
            return AddDate;
        }

        public void setAddDate(String AddDate) {
            this.AddDate = AddDate;
        }

        public String getLastUpdate() {
            return LastUpdate;
        }

        public void setLastUpdate(String LastUpdate) {
            this.LastUpdate = LastUpdate;
        }

        public Object getMenuIDStr() {
            return MenuIDStr;
        }

        public void setMenuIDStr(Object MenuIDStr) {
            this.MenuIDStr = MenuIDStr;
        }

        public Object getSMSAPI() {
            return SMSAPI;
        }

        public void setSMSAPI(Object SMSAPI) {
            this.SMSAPI = SMSAPI;
        }

        public int getDmrTypeID() {
            return DmrTypeID;
        }

        public void setDmrTypeID(int DmrTypeID) {
            this.DmrTypeID = DmrTypeID;
        }

        /**
         * Whatever object was given to setDMR comes back unchanged, including null.
         */
        public Object getDMR() {
            return DMR;
        }

        public void setDMR(Object DMR) {
            this.DMR = DMR;
        }

        public boolean isIspancard() {
            return ispancard;
        }

        public void setIspancard(boolean ispancard) {
            this.ispancard = ispancard;
        }

        public boolean isIsaeps() {
            return isaeps;
        }

        public void setIsaeps(boolean isaeps) {
            this.isaeps = isaeps;
        }

        public Object getBankname() {
            return bankname;
        }

        public void setBankname(Object bankname) {
            this.bankname = bankname;
        }

        public Object getBankifsc() {
            return bankifsc;
        }

        public void setBankifsc(Object bankifsc) {
            this.bankifsc = bankifsc;
        }

        public Object getBankac() {
            return bankac;
        }

        public void setBankac(Object bankac) {
            this.bankac = bankac;
        }

        public boolean isIsFlightActive() {
            return IsFlightActive;
        }

        public void setIsFlightActive(boolean IsFlightActive) {
            this.IsFlightActive = IsFlightActive;
        }

        public boolean isIsBusActive() {
            return IsBusActive;
        }

        public void setIsBusActive(boolean IsBusActive) {
            this.IsBusActive = IsBusActive;
        }

        public String getMemberImage() {
            return MemberImage;
        }

        public void setMemberImage(String MemberImage) {
            this.MemberImage = MemberImage;
        }

        public String getParentID() {
            return ParentID;
        }

        public void setParentID(String ParentID) {
            this.ParentID = ParentID;
        }

        public String getParentName() {
            return ParentName;
        }

        public void setParentName(String ParentName) {
            this.ParentName = ParentName;
        }
    }
}
