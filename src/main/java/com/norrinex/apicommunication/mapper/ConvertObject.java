package com.norrinex.apicommunication.mapper;

import com.norrinex.apicommunication.utils.Constants;
import com.norrinex.platformcommunication.models.ConnectionReturns;
import com.norrinex.platformmodels.Address;
import com.norrinex.platformmodels.Email;
import com.norrinex.platformmodels.Phones;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.enums.AppModel;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that turn raw connection results into JSON objects, tokens and Store models.
 */
public class ConvertObject {

    /**
     * A response counts as usable only when it is non-null, its code is below
     * Constants.HTTP_BAD_REQUEST, and it has a body to parse.
     */
    private static boolean isValidConnectionReturn(ConnectionReturns returns){
        return returns !=null && returns.getCode()<Constants.HTTP_BAD_REQUEST && returns.getMessage()!=null;
    }
    /**
     * A key counts as absent if it is missing, holds JSON null, or holds anything whose text is
     * "null", including the literal string "null".
     */
    private static boolean checkTagFromObject(JSONObject object, String TAG)throws Exception{
        return object.has(TAG) && object.get(TAG)!=null && !object.get(TAG).toString().equals("null");
    }

    /**
     * Returns null for an unusable response or one without Data. It throws if the body is not JSON
     * or if Data lacks a CustomSettings object.
     */
    public static JSONObject convertReponseAPIToJSONObject(ConnectionReturns returns) throws Exception{
        JSONObject objectReturn = null;
        if(isValidConnectionReturn(returns)){
            JSONObject mainObject = new JSONObject(returns.getMessage());
            if(checkTagFromObject(mainObject,"Data")){
                objectReturn = mainObject.getJSONObject("Data").
                        getJSONObject("CustomSettings");
            }
        }
        return objectReturn;
    }
    /**
     * Returns the whole parsed body, but only when it carries a non-null Data entry; otherwise it
     * returns null.
     */
    public static JSONObject getJsonReponseAPI(ConnectionReturns returns) throws Exception{
        JSONObject objectReturn = null;
        if(isValidConnectionReturn(returns)){
            objectReturn = new JSONObject(returns.getMessage());
            if(!checkTagFromObject(objectReturn,"Data")){
                objectReturn = null;
            }
        }
        return objectReturn;
    }

    /**
     * Returns null when access_token is absent or JSON null, so callers treat null as a failed
     * conversion.
     */
    public static String convertReponseAPIToToken(ConnectionReturns returns) throws Exception{
        String token = null;
        if(isValidConnectionReturn(returns)){
            JSONObject mainObject = new JSONObject(returns.getMessage());
            if(checkTagFromObject(mainObject,"access_token")){
                token = mainObject.getString("access_token");
            }
        }
        return token;
    }
    /**
     * A missing or null Data entry also counts as empty. A Data value that is not an array throws
     * instead.
     */
    public static boolean isDataEmpty(JSONObject returns) throws Exception{
        boolean isEmpty = true;
        if(checkTagFromObject(returns,"Data")){
            JSONArray array = returns.getJSONArray("Data");
            if(array.length()!=0){
                isEmpty = false;
            }
        }
        return isEmpty;
    }
    /**
     * Data ends up holding its original entries followed by items in order. For example, 2
     * existing entries plus 3 items gives 5.
     */
    public static JSONObject addItemsToResponseData(JSONObject mainItem,JSONArray items) throws Exception{
        JSONArray dataArray = mainItem.getJSONArray("Data");
        for(int count=0;count<items.length();count++){
            dataArray.put(items.getJSONObject(count));
        }
        mainItem.remove("Data");
        mainItem.put("Data",dataArray);

        return mainItem;
    }
    /**
     * The items are appended to the same array stored under "Data", so mainItem also sees them.
     * The method returns that array.
     */
    public static JSONArray getItemsFromResponseData(JSONObject mainItem,JSONArray items) throws Exception{
        JSONArray dataArray = mainItem.getJSONArray("Data");
        for(int count=0;count<items.length();count++){
            dataArray.put(items.getJSONObject(count));
        }
        return dataArray;
    }

    /**
     * This does not check the response code, so returns must be non-null and its body must contain
     * a Data object, or it throws. It returns null when Data has no Platforms.
     */
    public static Store convertToLocalStore(ConnectionReturns returns) throws Exception{
        final String SOCIAL_NETWORKS = "SocialNetworks";
        final String FACEBOOK = "Facebook";
        final String INSTAGRAM = "Instagram";
        final String INSTAGRAM_TAG = "InstagramHashtag";
        final String TWITTER = "Twitter";
        final String YOUTUBE = "YouTube";

        final String CONTACT_INFORMATION = "ContactInformation";
        final String ADDRESSES = "Addresses";
        final String PHONES = "Phones";
        final String EMAILS = "Emails";

        final String ID = "Id";
        final String LOGO = "Logo";
        final String COLOR = "Color";
        final String ACTIVE = "IsActive";
        final String TITLE = "Title";
        final String DEBUG = "Debug";
        final String PLATAFORM = "Platforms";
        final String PLATAFORM_NAME = "PlatformName";
        final String ANDROID = "Android";
        final String BANNERS = "Banners";
        final String BUILDVERSION = "BuildVersion";

        Store store = null;
        JSONObject mainObject = new JSONObject(returns.getMessage());
        mainObject = mainObject.getJSONObject("Data");
        if(checkTagFromObject(mainObject,PLATAFORM)){
            boolean isAndroidPlatform = false;
            store = new Store();
            JSONArray platamsArray = mainObject.getJSONArray(PLATAFORM);
            // Only the first entry named "Android" is used, and Debug is read from that entry
            // alone.
            for(int count=0;count<platamsArray.length();count++){
                JSONObject objectPlataforms = platamsArray.getJSONObject(count);
                if(checkTagFromObject(objectPlataforms,PLATAFORM_NAME) &&
                        objectPlataforms.getString(PLATAFORM_NAME).equals(ANDROID)){
                    isAndroidPlatform = true;
                    if(checkTagFromObject(objectPlataforms,DEBUG)){
                        store.setDebug(objectPlataforms.getBoolean(DEBUG));
                    }
                    break;
                }
            }

            // Id is required. If Data has no Id, getString throws and no Store is returned.
            store.setId(mainObject.getString(ID));
            if(checkTagFromObject(mainObject,SOCIAL_NETWORKS)){
                JSONObject objectSocialNetworks = mainObject.getJSONObject(SOCIAL_NETWORKS);
                if(checkTagFromObject(objectSocialNetworks,FACEBOOK)){
                    store.setFacebook(objectSocialNetworks.getString(FACEBOOK));
                }
                if(checkTagFromObject(objectSocialNetworks,INSTAGRAM)){
                    store.setInstagram(objectSocialNetworks.getString(INSTAGRAM));
                }
                if(checkTagFromObject(objectSocialNetworks,INSTAGRAM_TAG)){
                    store.setInstagramTag(objectSocialNetworks.getString(INSTAGRAM_TAG));
                }
                if(checkTagFromObject(objectSocialNetworks,TWITTER)){
                    store.setTwitter(objectSocialNetworks.getString(TWITTER));
                }
                if(checkTagFromObject(objectSocialNetworks,YOUTUBE)){
                    store.setYoutube(objectSocialNetworks.getString(YOUTUBE));
                }
            }
            if(checkTagFromObject(mainObject,CONTACT_INFORMATION)){
                JSONObject objectContactInformation = mainObject.getJSONObject(CONTACT_INFORMATION);
                if(checkTagFromObject(objectContactInformation,ADDRESSES) ){
                    JSONArray list = objectContactInformation.getJSONArray(ADDRESSES);
                    for(int count=0;count<list.length();count++){
                        Address address = getStoreAddressFromJSONObject(list.getJSONObject(count));
                        if(address!=null){
                            store.addAddresses(address);
                        }
                    }
                }
                if(checkTagFromObject(objectContactInformation,PHONES) ){
                    JSONArray list = objectContactInformation.getJSONArray(PHONES);
                    for(int count=0;count<list.length();count++){
                        Phones phone = getStorePhoneFromJSONObject(list.getJSONObject(count));
                        if(phone!=null){
                            store.addPhones(phone);
                        }
                    }
                }
                if(checkTagFromObject(objectContactInformation,EMAILS) ){
                    JSONArray list = objectContactInformation.getJSONArray(EMAILS);
                    for(int count=0;count<list.length();count++){
                        Email email = getStoreEmailFromJSONObject(list.getJSONObject(count));
                        if(email!=null){
                            store.addEmails(email);
                        }
                    }
                }
            }
            if(checkTagFromObject(mainObject,TITLE)){
                store.setName(mainObject.getString(TITLE));
            }
            if(checkTagFromObject(mainObject,LOGO)){

                store.setLogo((mainObject.getString(LOGO)));
            }
            if(checkTagFromObject(mainObject,COLOR)){
                // The colour is uppercased and prefixed, so "ff8800" becomes "#FF8800".
                store.setColor("#"+mainObject.getString(COLOR).toUpperCase(Locale.getDefault()));
            }
            if(checkTagFromObject(mainObject,ACTIVE)){
                store.setActive(mainObject.getBoolean(ACTIVE));
            }
            if(checkTagFromObject(mainObject,BANNERS)){
                JSONArray listBanners = mainObject.getJSONArray(BANNERS);
                for(int count=0;count<listBanners.length();count++){
                    store.addBanners(listBanners.getString(count));
                }
            }
            // This must stay after IsActive is read, so that a store with no Android platform is
            // always inactive whatever the server sent.
            if(!isAndroidPlatform){
                store.setActive(false);
            }
            // Any BuildVersion other than exactly "Business" maps to ENTERPRISE. When the key is
            // absent, the model is left unset.
            if(checkTagFromObject(mainObject,BUILDVERSION)){
                String buildVersion = mainObject.getString(BUILDVERSION);
                AppModel model = buildVersion.equals("Business")?
                        AppModel.BUSINESS: AppModel.ENTERPRISE;
                store.setModel(model);
            }
        }
        return store;

    }
    /**
     * Fields that are missing or null stay unset on the returned Address. This never returns null.
     */
    private static Address getStoreAddressFromJSONObject(JSONObject object) throws Exception{
        final String ADDRESSLINE1 = "AddressLine1";
        final String ADDRESSLINE2 = "AddressLine2";

        final String NUMBER = "Number";
        final String NEIGHBOURHOOD = "Neighbourhood";
        final String POSTAL_CODE = "PostalCode";
        final String CITY = "City";
        final String STATE = "State";
        final String COUNTRY = "Country";

        Address address = new Address();
        if(checkTagFromObject(object, ADDRESSLINE1)){
            address.setAddressLine1(object.getString(ADDRESSLINE1));
        }
        if(checkTagFromObject(object, ADDRESSLINE2)){
            address.setAddressLine2(object.getString(ADDRESSLINE2));
        }
        if(checkTagFromObject(object, NUMBER)){
            address.setNumber(object.getString(NUMBER));
        }
        if(checkTagFromObject(object, NEIGHBOURHOOD)){
            address.setNeighborhood(object.getString(NEIGHBOURHOOD));
        }
        if(checkTagFromObject(object, POSTAL_CODE)){
            address.setPostalCode(object.getString(POSTAL_CODE));
        }
        if(checkTagFromObject(object, CITY)){
            address.setCity(object.getString(CITY));
        }
        if(checkTagFromObject(object, STATE)){
            address.setState(object.getString(STATE));
        }
        if(checkTagFromObject(object, COUNTRY)){
            address.setCountry(object.getString(COUNTRY));
        }

        return address;
    }
    /**
     * CountryCode is stored through setCountryNumber. Fields that are missing or null stay unset.
     */
    private static Phones getStorePhoneFromJSONObject(JSONObject object)throws Exception{
        final String TITLE = "Title";
        final String AREACODE = "AreaCode";
        final String NUMBER = "Number";
        final String COUNTRY_CODE = "CountryCode";

        Phones phones = new Phones();
        if(checkTagFromObject(object, TITLE)){
            phones.setTitle(object.getString(TITLE));
        }
        if(checkTagFromObject(object, AREACODE)){
            phones.setAreaCode(object.getString(AREACODE));
        }
        if(checkTagFromObject(object, COUNTRY_CODE)){
            phones.setCountryNumber(object.getString(COUNTRY_CODE));
        }
        if(checkTagFromObject(object, NUMBER)){
            phones.setNumber(object.getString(NUMBER));
        }

        return phones;
    }
    private static Email getStoreEmailFromJSONObject(JSONObject object)throws Exception{
        final String TITLE = "Title";
        final String EMAIL = "Email";

        Email email = new Email();
        if(checkTagFromObject(object, TITLE)){
            email.setTitle(object.getString(TITLE));
        }
        if(checkTagFromObject(object, EMAIL)){
            email.setEmail(object.getString(EMAIL));
        }
        return email;

    }

    /**
     * Only an exact match with Constants.HTTP_SUCCESS counts. Every other code, and a null result,
     * is a failure.
     */
    public static boolean isSuccessToRegister(ConnectionReturns returns) {
        boolean isSuccess = returns != null && returns.getCode() == Constants.HTTP_SUCCESS;
        return isSuccess;
    }
}
