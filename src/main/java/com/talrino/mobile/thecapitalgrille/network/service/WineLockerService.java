package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.ui.model.AcceptWineGiftModel;
import com.talrino.mobile.thecapitalgrille.ui.model.AcceptedInvitationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.AddWineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.ui.model.RemoveKeyholder;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerInviteLockerOwner;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests for the wine locker: sign-on, wine lists, lockers, comments, owners, history and gifts.
 * Calls that take a tag or method-type string pass it through to execute along with the service
 * code.
 */
public class WineLockerService extends TCGBaseService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static WineLockerService mWineLockerService;
    private static final String SINGLE_SIGN_ON_URL = "/winelocker/authenticate";
    private static final String COMMENT_URL = "/winelocker/comments";
    private static final String POST_COMMENT_URL = "/winelocker/comment/post";
    private static final String LOCKER_DETAIL_URL = "/winelocker/locker";
    private static final String LOCKER_WINE_DETAIL_URL = "/winelocker/locker/wine";
    private static final String SEARCH_LOCKER_BY_LOCATION_URL = "/winelocker/lockers";
    private static final String LOCKER_FOR_OWNER = "/winelocker/owner/lockers";
    private static final String ADD_WINE_TO_LOCKER = "/winelocker/locker/wine/add";
    private static final String URL_GETWINE_LIST_DB = "/winelist";
    private static final String EDIT_LOCKER = "/winelocker/locker/edit";
    private static final String SEND_A_GIFT = "/winelocker/locker/gift/create";
    private static final String INVITE_LOCKER_OWNERS = "/winelocker/locker/owner/invite";
    private static final String REMOVE_LOCKER_OWNERS = "/winelocker/locker/owner/remove";
    private static final String GET_LOCKER_HISTORY = "/winelocker/locker/history";
    private static final String ACCEPT_INVITE_LOCKER = "/winelocker/locker/owner/accept";
    private static final String ACCEPT_WINE_GIFT = "/winelocker/locker/gift/accept";
    private static final String URL_GET_ALL_WINE_LIST = "/allWines";
    private static final String GET_GIFT_NOTIFICATION = "/winelocker/locker/gifts";
    private static final String REDEEM_WINE_GIFT = "/winelocker/locker/gifts/redeem";
    /**
     * Query fragments that start with "&" so they can follow whatever the root URL already holds.
     */
    private static final String LOCKER_ID = "&lockerID=";
    private static final String LOCKER_WINE_ID = "&lockerWineID=";

    public static final String offset = "";

    /**
     * Private so that instances come only from getInstance.
     */
    private WineLockerService() {

    }

    /**
     * Method to creates single wine locker servcie object.
     *
     * @return {@link WineLockerService}.
     */
    public static WineLockerService getInstance() {

        // Creates the instance lazily, once; every later call returns the same object.
        if (mWineLockerService == null) {
            mWineLockerService = new WineLockerService();
        }
        return mWineLockerService;
    }

    /**
     * Method to perform the wine locker single sign on. The sign on model is
     * posted as JSON to the authenticate endpoint.
     *
     * @param mContext
     * @param singleSignOnPostModel
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void wineLockerSingleSignOn(final Context mContext,
                                       SingleSignOnPostModel singleSignOnPostModel,
                                       final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String baseUrl = URLFactory.getRootURL(mContext, SINGLE_SIGN_ON_URL, null);

        // The sign-on model is serialized to JSON and sent as the POST body.
        String postParams = CommonUtils.convertClassToJson(singleSignOnPostModel);

        // Execute and get the response from URL
        execute(mContext, mListener, HttpVerb.POST, baseUrl, postParams,
                CustomCryptoManager.SERVICE_CODE.SERVICE_WINE_LOCKER);

    }

    /**
     * Method to fetch all the wines available in  Locations for all branded brands.
     *
     * @param mContext
     * @param locationID
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getWineList(Context mContext, String locationID,
                            final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String baseUrl = URLFactory.getRootURL(mContext, URL_GETWINE_LIST_DB, "locationID=" + locationID);

        Map<String, String> headers = new HashMap<>();
        // Asks the server for a compressed response; this list can be large.
        headers.put("Accept-Encoding", "gzip, deflate");

        // Execute and get the response from URL
        execute(mContext, mListener, getServiceRequest(HttpVerb.GET, baseUrl, null,
                mContext, true, headers));

    }

    /**
     * Method to fetch all the wines available in all branded brands.
     *
     * @param mContext
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getAllWineList(Context mContext, final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String baseUrl = URLFactory.getRootURL(mContext, URL_GET_ALL_WINE_LIST, null);

        Map<String, String> headers = new HashMap<>();
        // The all-wines request is sent with its own JSON content type and a bearer Authorization
        // header built from the key below.
        headers.put("Content-Type", "application/json");

        // Bearer token for the all-wines endpoint
        String v5Key = "YOUR_WINE_LIST_API_TOKEN";
        headers.put("Authorization", "Bearer " + v5Key);

        // Execute and get the response from URL
        execute(mContext, mListener, getServiceRequest(HttpVerb.GET, baseUrl, null,
                mContext, true, headers));

    }


    /**
     * Method to fetch all the wines available in  Locations for all branded brands in Part.
     *
     * @param mContext
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getWineListPerPart(Context mContext, String locationID, String offset,
                                   final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Requests one page of 50 wines. The caller advances the offset, e.g. 0, 50, 100, to walk
        // the full list.
        StringBuilder qParams = new StringBuilder();
        qParams.append("&locationID=").append(locationID);
        qParams.append("&max=").append("50");
        qParams.append("&offset=").append(offset);


        String baseUrl = URLFactory.getRootURL(mContext, URL_GETWINE_LIST_DB, qParams.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip, deflate");


        // Execute and get the response from URL
        execute(mContext, mListener, getServiceRequest(HttpVerb.GET, baseUrl, null,
                mContext, true, headers));

    }

    /**
     * Method to perform list locker for owner.
     *
     * @param mContext
     * @param lockerWineId
     * @param tag
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void wineLockerForOwner(Context mContext, String lockerWineId, String tag,
                                   final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Overload without paging. The root URL gets no extra query params.
        String baseUrl = URLFactory.getRootURL(mContext, LOCKER_FOR_OWNER, null);

        // Moves this endpoint from the v1 to the v2 API. replaceAll swaps every "/v1/" segment in
        // the URL.
        baseUrl = baseUrl.replaceAll("/v1/", "/v2/");

        // The id is inserted unquoted, so it must already be a JSON number literal. For "17" the
        // body is {"lockerOwnerID": 17}.
        String data = "{\"lockerOwnerID\": " + lockerWineId + "}";


        execute(mContext, mListener, data, CustomCryptoManager.SERVICE_CODE.SERVICE_LOCKER_FOR_OWNER, HttpVerb.POST, tag,
                baseUrl, true);

    }

    /**
     * Method to perform list locker for owner.
     *
     * @param mContext
     * @param lockerWineId
     * @param tag
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void wineLockerForOwner(Context mContext, String lockerWineId, String offset, String tag,
                                   final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Same as the overload above, but the offset string is passed to the root URL as its query
        // params.
        String baseUrl = URLFactory.getRootURL(mContext, LOCKER_FOR_OWNER, offset);

        // Uses the v2 path, as the unpaged overload does.
        baseUrl = baseUrl.replaceAll("/v1/", "/v2/");

        // The id is inserted unquoted here as well, so it must be numeric text.
        String data = "{\"lockerOwnerID\": " + lockerWineId + "}";


        execute(mContext, mListener, data, CustomCryptoManager.SERVICE_CODE.SERVICE_LOCKER_FOR_OWNER, HttpVerb.POST, tag,
                baseUrl, true);

    }

    /**
     * Method to fetch all the comments for the locker id
     *
     * @param mContext
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getComment(Context mContext, String max, String offset,
                           String id, String tag, final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Paging is sent in the query string and the locker id in the POST body.
        StringBuilder qParams = new StringBuilder();
        qParams.append("&max=").append(max);
        qParams.append("&offset=").append(offset);


        String baseUrl = URLFactory.getRootURL(mContext, COMMENT_URL, qParams.toString());

        // Locker comments go to the v2 endpoint.
        baseUrl = baseUrl.replaceAll("/v1/", "/v2/");

        // The id is inserted unquoted into the JSON body, so it must be a numeric literal.
        String data = "{\"lockerID\": " + id + "}";

        execute(mContext, mListener, data, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_COMMENT, HttpVerb.POST, tag,
                baseUrl, true);

    }


    /**
     * Method to fetch all the comments for the locker wine id
     *
     * @param mContext
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getCommentWine(Context mContext, String max, String offset,
                               String id, String tag, final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Comments for a single locker wine use a GET on the v1 path, with all parameters in the
        // query and no body.
        StringBuilder qParams = new StringBuilder();
        qParams.append("&max=").append(max);
        qParams.append("&offset=").append(offset);
        qParams.append("&lockerWineID=").append(id);


        String baseUrl = URLFactory.getRootURL(mContext, COMMENT_URL, qParams.toString());


        execute(mContext, mListener, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_GET_COMMENT, HttpVerb.GET, tag, baseUrl, true);

    }

    /**
     * Method to add a particular wine to winelocker.
     *
     * @param mContext
     * @param lockerWineId
     * @param addWinetoLocker
     * @param httpVerb
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void addWineToWineLocker(Context mContext, String lockerWineId,
                                    AddWineModel addWinetoLocker,
                                    String httpVerb, final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // The add-wine model is sent as the JSON body and the locker wine id goes in the query.
        String postParms = CommonUtils.convertClassToJson(addWinetoLocker);
        String baseUrl = URLFactory.getRootURL(mContext, ADD_WINE_TO_LOCKER, "&lockerWineID=" + lockerWineId);

        // Execute and get the response from URL
        execute(mContext, mListener, postParms, CustomCryptoManager.SERVICE_CODE.SERVICE_ADD_WINE_TO_LOCKER, HttpVerb.POST, httpVerb,
                baseUrl, true);

    }


    /**
     * Method to retrieve the details of locker including its wines.
     *
     * @param mContext
     * @param wine_id
     * @param lockerWineId
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getLockerDetail(Context mContext, String wine_id,
                                String lockerWineId, String methodType,
                                final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // The locker id and the wines flag are both taken as query params. With id "5" and flag
        // "true" this gives "&lockerID=5&populateWines=true".
        String baseUrl = URLFactory.getRootURL(mContext, LOCKER_DETAIL_URL, LOCKER_ID + lockerWineId + "&populateWines=" + wine_id);
        // When a method type is given, the call goes through the tagged execute with the add-wine
        // service code. Otherwise the plain GET with the locker-details code is used.
        if (methodType != null) {
            execute(mContext, mListener, null, CustomCryptoManager.SERVICE_CODE.SERVICE_ADD_WINE_TO_LOCKER, HttpVerb.GET, methodType,
                    baseUrl, true);
        } else {
            execute(mContext, mListener, HttpVerb.GET, baseUrl, null, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_LOCKER_DETAILS);
        }
    }

    /**
     * Method to retrieve the details of a particular locker wine
     *
     * @param mContext
     * @param lockerwine_id
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getLockerWineDetail(Context mContext, String lockerwine_id,
                                    final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Reuses the locker-details service code for a single locker wine.
        String baseUrl = URLFactory.getRootURL(mContext, LOCKER_WINE_DETAIL_URL, LOCKER_WINE_ID + lockerwine_id);
        execute(mContext, mListener, HttpVerb.GET, baseUrl, null, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_LOCKER_DETAILS);
    }


    /**
     * Method to post a comments to wine locker service.
     *
     * @param context
     * @param commentModel
     * @param tag
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void wineLockerPostComment(final Context context, final Comment commentModel,
                                      final String tag,
                                      final ServiceCallBack.ServiceListener mListener) throws BaseException {
        String
                url =
                URLFactory.getRootURL(context, POST_COMMENT_URL, null);

        // The comment model is serialized as the POST body.
        String data = CommonUtils.convertClassToJson(commentModel);

        execute(context, mListener, data, CustomCryptoManager.SERVICE_CODE.SERVICE_POST_COMMENT, HttpVerb.POST, tag,
                url, true);
    }


    /**
     * Method to get the wine locker details based on the locID.
     *
     * @param mContext
     * @param locID
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void getLockerByLocation(Context mContext, String locID, final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String baseUrl = URLFactory.getRootURL(mContext, SEARCH_LOCKER_BY_LOCATION_URL, null);
        // The location id string itself is sent as the POST body, not as a query param.
        execute(mContext, mListener, HttpVerb.POST, baseUrl, locID, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_LOCKER_LOCATION);
    }

    /**
     * Method to edit the winelocker details.
     *
     * @param mContext
     * @param editWineLocker
     * @throws {@link BaseException}.
     */
    public void editLocker(final Context mContext, final String editWineLocker, String tag,
                           final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // editLocker and sendAGift take a body that is already serialized and send it unchanged.
        String baseUrl = URLFactory.getRootURL(mContext, EDIT_LOCKER, null);
        execute(mContext, mListener, editWineLocker, CustomCryptoManager.SERVICE_CODE.SERVICE_EDIT_LOCKER, HttpVerb.PUT, tag,
                baseUrl, true);
    }

    /**
     * Method to create a gift when send a gift taps.
     *
     * @param mContext
     * @param sendGift
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void sendAGift(final Context mContext, final String sendGift, String tag,
                          final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String baseUrl = URLFactory.getRootURL(mContext, SEND_A_GIFT, null);
        execute(mContext, mListener, sendGift, CustomCryptoManager.SERVICE_CODE.SERVICE_SEND_GIFT_LOCKER, HttpVerb.POST, tag,
                baseUrl, true);
    }

    /**
     * Method to invite another ownders to keep the locker.
     *
     * @param mContext
     * @param inviteLockerOwner
     * @param tag
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void inviteLockerOwners(final Context mContext, final WineLockerInviteLockerOwner inviteLockerOwner,
                                   String tag,
                                   final ServiceCallBack.ServiceListener mListener) throws BaseException {

        // Owner invites, owner removals and invitation accepts each send a serialized model with
        // PUT.
        String sInviteLockerOwner = CommonUtils.convertClassToJson(inviteLockerOwner);
        String baseUrl = URLFactory.getRootURL(mContext, INVITE_LOCKER_OWNERS, null);
        execute(mContext, mListener, sInviteLockerOwner, CustomCryptoManager.SERVICE_CODE.SERVICE_INVITE_LOCKER_OWNER, HttpVerb.PUT, tag,
                baseUrl, true);
    }

    /**
     * @param mContext
     * @param removeKeyHolder
     * @param tag
     * @param mListener
     */
    public void removeKeyholder(final Context mContext, final RemoveKeyholder removeKeyHolder,
                                String tag,
                                final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String sRemoveOwnerLocker = CommonUtils.convertClassToJson(removeKeyHolder);
        String baseUrl = URLFactory.getRootURL(mContext, REMOVE_LOCKER_OWNERS, null);
        execute(mContext, mListener, sRemoveOwnerLocker, CustomCryptoManager.SERVICE_CODE.SERVICE_REMOVE_LOCKER_OWNER, HttpVerb.PUT, tag,
                baseUrl, true);
    }

    /**
     * The lockerID is appended to the finished root URL rather than passed to URLFactory. For 12,
     * "&lockerID=12" is added at the end.
     */
    public void getWineLockerHistory(final Context context, String httpVerb, int lockerID,
                                     final ServiceCallBack.ServiceListener mListener) throws BaseException {


        String url = URLFactory.getRootURL(context, GET_LOCKER_HISTORY, null);
        url += "&lockerID=" + lockerID;
        execute(context, mListener, null, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_LOCKER_HISTORY, HttpVerb.GET, httpVerb,
                url, true);

    }

    /**
     * Method to notify user when ,user accepts the invitation.
     *
     * @param mContext
     * @param acceptInvitationLocker
     * @param tag
     * @param mListener
     * @throws {@link BaseException}.
     */
    public void acceptInvitationLocker(final Context mContext,
                                       final AcceptedInvitationModel acceptInvitationLocker, String tag,
                                       final ServiceCallBack.ServiceListener mListener) throws BaseException {

        String sAcceptInvitationLocker = CommonUtils.convertClassToJson(acceptInvitationLocker);
        String baseUrl = URLFactory.getRootURL(mContext, ACCEPT_INVITE_LOCKER, null);
        execute(mContext, mListener, sAcceptInvitationLocker, CustomCryptoManager.SERVICE_CODE.SERVICE_ACCEPT_INVITATION_LOCKER, HttpVerb.PUT, tag,
                baseUrl, true);
    }

    /**
     * Accepting a gift sends the serialized model with PUT to the gift-accept path.
     */
    public void acceptWineGift(final Context mContext, final AcceptWineGiftModel acceptWineGiftModel,
                               final String tag, final ServiceCallBack.ServiceListener mListener) throws BaseException {
        String sAcceptInvitationLocker = CommonUtils.convertClassToJson(acceptWineGiftModel);
        String baseUrl = URLFactory.getRootURL(mContext, ACCEPT_WINE_GIFT, null);
        execute(mContext, mListener, sAcceptInvitationLocker, CustomCryptoManager.SERVICE_CODE.SERVICE_ACCEPT_WINE_GIFT, HttpVerb.PUT, tag,
                baseUrl, true);
    }

    /**
     * Gifts can be looked up by recipient locker or by owning locker. Both use the same path and
     * differ only in the query key.
     */
    public void getWineGiftByRecipientLockerId(final Context mContext, final String recipientLockerId,
                                               final String methodType, final ServiceCallBack.ServiceListener mListener) throws BaseException {
        String baseUrl = URLFactory.getRootURL(mContext, GET_GIFT_NOTIFICATION, "&recipientLockerID=" + recipientLockerId);
        execute(mContext, mListener, null, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_GIFT_NOTIFICATION,
                HttpVerb.GET, methodType, baseUrl, true);
    }

    public void getWineGiftByLockerId(final Context mContext, final String lockerId, final String methodType,
                                      final ServiceCallBack.ServiceListener mListener) throws BaseException {
        String baseUrl = URLFactory.getRootURL(mContext, GET_GIFT_NOTIFICATION, "&lockerID=" + lockerId);
        execute(mContext, mListener, null, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_GIFT_NOTIFICATION,
                HttpVerb.GET, methodType, baseUrl, true);
    }

    /**
     * The gift id list is serialized to a JSON array, e.g. [3, 8], and passed to execute as the
     * request data.
     */
    public void redeemWineGift(final Context context, final List<Integer> redeemGiftIdList,
                               final String methodType, final ServiceCallBack.ServiceListener mListener) throws BaseException {
        String baseUrl = URLFactory.getRootURL(context, REDEEM_WINE_GIFT, null);
        String sRedeemGiftLocker = CommonUtils.convertClassToJson(redeemGiftIdList);
        execute(context, mListener, sRedeemGiftLocker, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_REDEEM_GIFT,
                HttpVerb.PUT, methodType, baseUrl, true);
    }
}
