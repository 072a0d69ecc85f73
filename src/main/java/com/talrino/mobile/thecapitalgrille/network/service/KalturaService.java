/*
 * Uploads bitmaps to Kaltura and returns their hosted URLs, and deletes previously uploaded
 * Kaltura images by entry id. The upload and delete entry points store the context, listener and
 * work lists in instance fields, load settings from the site config, then either reuse the cached
 * session token or fetch one through startSessionLayer7 and re-enter the operation through
 * callAnotherService. Uploads run one image at a time: each response appends a URL and
 * checkUploadQueueProgress either sends the next image or dispatches the collected list. A second
 * chain (startSession through getMedia) talks to KALTURA_HOST directly and joins the same queue
 * handling at its last step.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.CreateWineMomentUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.CustomCryptoManager;
import com.dorvavio.droid.modules.security.XmlEncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KalturaService extends TCGBaseService {

    public static final String URL_LIST_KEY = "Urls";

    private static final String KALTURA_HOST = "https://www.kaltura.com";
    /**
     * One shared instance serves every caller, so each entry point overwrites the context,
     * listener, lists and queue position left by any operation still waiting on a response.
     */
    private static KalturaService kalturaService;

    /**
     * Per-attempt timeout in milliseconds (30 seconds) returned by the retry policy set in
     * uploadTokenLayer7.
     */
    private static final int CURRENT_TIME_OUT = 30000;

    private Context aContext;

    /**
     * Index into bitmapList and fileNameList of the image being sent. Both upload entry points
     * reset it to 0, and checkUploadQueueProgress advances it after each stored URL.
     */
    private int uploadQueue;
    private List<Bitmap> bitmapList;
    private List<String> fileNameList;
    /**
     * Collects each uploaded image's dataUrl in upload order. dispatchUrls returns it in full on
     * completion; errorHandler returns whatever it holds so far.
     */
    private List<String> uploadedBitmapUrlList;
    private ServiceCallBack.ServiceListener aServiceListener;
    /**
     * Read from site config and reported as the retry count of the upload request's retry policy.
     */
    private int uploadRetryAttempt;

    //Kaltura - private properties
    private String kalturaScr;
    private String kalturaPid;
    /**
     * Non-empty means the execute methods skip the session call and use this value directly.
     * dispatchUrls and every delete response set it back to null, so the next operation fetches a
     * fresh one.
     */
    private String kalturaSessionToken;
    /**
     * Set by addUploadToken and read by uploadFile and mediaAddContent; only the direct chain uses
     * it.
     */
    private String uploadTokenId;
    /**
     * Holds the caller's list after filterImageToDelete has removed default-image and non-Kaltura
     * URLs.
     */
    private List<String> imageUrlsToDelete;
    /**
     * Operation codes carried through startSessionLayer7 so callAnotherService can resume the
     * operation that needed the session.
     */
    private static final int KALTURA_UPLOAD = 0;
    private static final int KALTURA_DELETE = 1;
    /**
     * Appended after ENTRY_TYPE in the upload query; validateCategoryId fills it when site config
     * has none.
     */
    private String categoryId;

    //Layer7 setup - start
    private static final String KALTURA_L7_URL_UPLOAD = "/winemoments/photos/upload";
    /**
     * Route paths passed to URLFactory.getRootURL together with a query-parameter string.
     */
    private static final String KALTURA_L7_URL_SESSION = "/winemoments/session";
    private static final String KALTURA_L7_URL_DELETE = "/winemoments/photos/delete";

    /**
     * Paths appended to KALTURA_HOST by the direct chain; each ends where the next fragment
     * (secret, token or entry name) is concatenated.
     */
    private static final String START_SESSION_URL = "/api_v3/service/session/action/start?";
    private static final String ADD_UPLOAD_TOKEN_URL = "/api_v3/service/uploadtoken/action/add?format=1&ks=";
    private static final String ADD_CONTENT_URL = "/api_v3/service/media/action/addContent?format=1&ks=";
    private static final String CREATE_MEDIA_ENTRY = "/api_v3/service/media/action/add?format=1&entry[mediaType]=2&entry[name]=";
    private static final String GET_MEDIA = "/api_v3/service/media/action/get?format=1&ks=";
    private static final String UPLOAD_FILE_URL = "/api_v3/service/uploadtoken/action/upload?format=1&ks=";

    /**
     * Query fragments that all begin with "&" so they can be chained; SECRET_PARAM does not, which
     * is why startSessionLayer7 prepends "&" itself.
     */
    private static final String KALTURA_SESSION_PARAM = "&ks=";
    private static final String ENTRY_ID = "&entryId=";
    private static final String FORMAT = "&format=1";
    private static final String ENTRY_TYPE = "&entryType=2&categoryId=";
    private static final String PID_PARAM = "&partnerId=";
    private static final String RESOURCE_TOKEN_PARAM = "&resource[token]=";
    private static final String RESOURCE_MEDIA_CONTENT_PARAM = "&resource[objectType]=KalturaUploadedFileTokenResource";
    private static final String UPLOAD_TOKEN_ID = "&uploadTokenId=";

    private static final String SECRET_PARAM = "secret=";
    //Layer7 setup - end


    public static KalturaService getInstance() {
        // Created on the first call and returned on every later call.
        if (kalturaService == null) {
            kalturaService = new KalturaService();
        }
        return kalturaService;
    }

    /**
     * bitmapList and fileNameList are parallel lists: index i pairs image i with its file name, so
     * both need the same length. At least one image is expected, since the first upload reads
     * index 0. Config must be loaded before executeUploadPhotos because the session and upload
     * URLs are built from it.
     */
    public void uploadAndGetImageUrls(Context mContext, List<Bitmap> bitmapList, List<String> fileNameList,
                                      ServiceCallBack.ServiceListener aServiceListener) {
        aContext = mContext;
        this.bitmapList = bitmapList;
        this.fileNameList = fileNameList;
        this.aServiceListener = aServiceListener;
        // A fresh result list keeps URLs from an earlier run out of this run's dispatch.
        uploadedBitmapUrlList = new ArrayList<>();
        uploadQueue = 0;
        getKalturaConfigData();
        executeUploadPhotos();
    }

    /**
     * Wraps a single image and name in one-element lists so the same queue logic applies; with one
     * image, the first stored URL triggers dispatch.
     */
    public void uploadAndGetImageUrl(Context mContext, Bitmap bitmap, String imageName,
                                     ServiceCallBack.ServiceListener aServiceListener) {
        aContext = mContext;
        bitmapList = new ArrayList<>();
        bitmapList.add(bitmap);
        fileNameList = new ArrayList<>();
        fileNameList.add(imageName);
        this.aServiceListener = aServiceListener;
        uploadedBitmapUrlList = new ArrayList<>();
        uploadQueue = 0;
        getKalturaConfigData();
        executeUploadPhotos();
    }

    /**
     * Passes straight through to deleteImageUrls; the given list is filtered in place, so it must
     * allow removal.
     */
    public void deleteMomentImages(Context context, List<String> imagesUrlList, ServiceCallBack.ServiceListener callBack) {
        deleteImageUrls(context, imagesUrlList, callBack);
    }

    /**
     * Builds a mutable one-element list because filterImageToDelete removes entries through an
     * iterator.
     */
    public void deleteMomentImage(Context context, String imageUrl, ServiceCallBack.ServiceListener callBack) {
        List<String> imagesUrlList = new ArrayList<>();
        imagesUrlList.add(imageUrl);
        deleteImageUrls(context, imagesUrlList, callBack);
    }

    /**
     * The context is stored before filtering because filterImageToDelete reads the default image
     * URL through it.
     */
    public void deleteImageUrls(Context mContext, List<String> imageUrlList,
                                ServiceCallBack.ServiceListener aServiceListener) {
        aContext = mContext;
        this.aServiceListener = aServiceListener;
        imageUrlsToDelete = filterImageToDelete(imageUrlList);
        getKalturaConfigData();
        executeDeleteImages();
    }

    /**
     * Removes entries from the passed list itself and returns the same object, or null if null was
     * passed. For example, a list holding the default image URL, a URL on another host and one
     * containing "kaltura" keeps only the last.
     */
    private List<String> filterImageToDelete(List<String> imageUrlList) {
        if (imageUrlList != null) {
            String defaultImageUrl = CommonUtils.getWineMomentDefaultImage(aContext);
            Iterator<String> iterator = imageUrlList.iterator();
            while (iterator.hasNext()) {
                String imageUrl = iterator.next();
                // The default image is never deleted, even when its URL points at Kaltura.
                boolean previousImageIsDefaultImage = imageUrl.toLowerCase().equalsIgnoreCase(defaultImageUrl);
                // Plain substring test, so any URL containing "kaltura" anywhere is kept for
                // deletion.
                boolean urlHasKalturaDomain = imageUrl.contains("kaltura");
                if (previousImageIsDefaultImage || !urlHasKalturaDomain) {
                    iterator.remove();
                }
            }
        }
        return imageUrlList;
    }

    /**
     * Reread from site config on every operation, so changed settings apply to the next upload or
     * delete.
     */
    private void getKalturaConfigData() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(aContext);
        kalturaScr = siteConfigModel.getKalturaScr();
        kalturaPid = siteConfigModel.getKalturaPID();
        uploadRetryAttempt = siteConfigModel.getUploadRetryAttempt();
        categoryId = siteConfigModel.getKalturaCategoryId();
        validateCategoryId();
    }

    /**
     * When site config gives no category id, a fixed id is chosen by comparing the configured
     * environment name; a non-null config value is never replaced.
     */
    private void validateCategoryId() {
        if (categoryId == null){
            if ("services.restaurant.example".equalsIgnoreCase(PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(aContext))) {
                categoryId = "86347361";
            } else {
                categoryId = "86250162";
            }
        }
    }

    /**
     * Called first from the entry points and again through callAnotherService once
     * startSessionLayer7 has stored a token, so the second pass always takes the upload branch.
     */
    private void executeUploadPhotos() {
        try {
            if (!CommonUtils.isEmptyTextOrNull(kalturaSessionToken)) {
                uploadTokenLayer7();
            } else {
                startSessionLayer7(KalturaService.KALTURA_UPLOAD);
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty filtered list reports success with a fixed message and sends no request.
     */
    private void executeDeleteImages() {
        if (imageUrlsToDelete.size() == 0) {
            aServiceListener.onSuccess("No urls to be deleted");
        } else {
            // Entry ids are extracted before the token check so the same list is reused on the
            // pass after a session is started.
            List<String> entryIdList = getEntryIdsFromUrls(imageUrlsToDelete);
            try {
                if (!CommonUtils.isEmptyTextOrNull(kalturaSessionToken)) {
                    // One delete request per entry id; each response calls the listener
                    // separately, so n ids give up to n callbacks.
                    for (int i = 0; i < entryIdList.size(); i++) {
                        deleteImageLayer7(entryIdList.get(i));
                    }
                } else {
                    // executeDeleteImages runs again through callAnotherService after the token
                    // arrives, and that pass takes the loop above.
                    startSessionLayer7(KalturaService.KALTURA_DELETE);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the output aligned with the input: the entry id at index i comes from URL i, and ""
     * stands in where no id segment exists.
     */
    private List<String> getEntryIdsFromUrls(List<String> imageUrlsToDelete) {
        List<String> entryIds = new ArrayList<>();
        for (int i = 0; i < imageUrlsToDelete.size(); i++) {
            CommonUtils.isEmptyTextOrNull(imageUrlsToDelete.get(i));
            entryIds.add(getEntryIdFromUrl(imageUrlsToDelete.get(i)));
        }
        return entryIds;
    }

    /**
     * Splits on "/" and takes the segment after "entry_id", case-insensitively; if it appears more
     * than once, the last match wins. For ".../p/12/entry_id/0_ab/format/url", the parts are [...,
     * "entry_id", "0_ab", ...], giving "0_ab". With no such segment the result is "".
     */
    private String getEntryIdFromUrl(String urlToParse) {
        String entryId = "";
        String[] parts = urlToParse.split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("entry_id".equalsIgnoreCase(parts[i])) {
                entryId = parts[i + 1];
            }
        }
        return entryId;
    }


    //Kaltura private implementation start - upload photo
    public void startSession() throws BaseException {
        // First step of the direct chain: starts a session with kalturaScr and the partner id,
        // then continues to addUploadToken on success.
        String mURL = KALTURA_HOST
                + START_SESSION_URL
                + SECRET_PARAM
                + kalturaScr
                + PID_PARAM
                + kalturaPid
                + FORMAT;

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                // Quotes are stripped and the rest is taken as the token. Any body containing
                // "error" in any case counts as a failure.
                response = response.replace("\"", "");
                if (response.toLowerCase().contains("error")) {
                    errorHandler(response);
                } else {
                    kalturaSessionToken = response;
                    try {
                        addUploadToken();
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    /**
     * Second step: creates an upload token under the current session. The returned "id" becomes
     * uploadTokenId, which uploadFile and mediaAddContent both need.
     */
    public void addUploadToken() throws BaseException {
        String mURL = KALTURA_HOST
                + ADD_UPLOAD_TOKEN_URL
                + kalturaSessionToken;

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                if (CommonUtils.isResponseError(response)) {
                    errorHandler(response);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String token = jsonObject.getString("id");

                        uploadTokenId = token;
                        try {
                            uploadFile();
                        } catch (BaseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        errorHandler(response);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    /**
     * Third step: posts the image at uploadQueue to the upload token created by addUploadToken, so
     * that token must already be set.
     */
    public void uploadFile() throws BaseException {
        String mURL = KALTURA_HOST
                + UPLOAD_FILE_URL
                + kalturaSessionToken
                + UPLOAD_TOKEN_ID
                + uploadTokenId;

        VolleyMultipartRequest volleyMultipartRequest = getMultipartRequest(mURL, bitmapList.get(uploadQueue),
                fileNameList.get(uploadQueue), new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = result.toString();
                        if (CommonUtils.isResponseError(response)) {
                            errorHandler(response);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String fileName = "";
                                // A missing "fileName" leaves an empty string, which becomes the
                                // media entry name in createMediaEntry.
                                if (jsonObject.has("fileName")) {
                                    fileName = jsonObject.getString("fileName");
                                }
                                try {
                                    createMediaEntry(fileName);
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                errorHandler(response);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        errorHandler(error);
                    }
                });

        VolleySingleton.getInstance(aContext).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Fourth step: creates an image media entry named after the uploaded file. The name is
     * concatenated into the URL unchanged. The returned "id" is the entry that mediaAddContent
     * fills.
     */
    public void createMediaEntry(String fileName) throws BaseException {
        String mURL = KALTURA_HOST
                + CREATE_MEDIA_ENTRY
                + fileName
                + KALTURA_SESSION_PARAM
                + kalturaSessionToken;

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                String entryId;
                if (CommonUtils.isResponseError(response)) {
                    errorHandler(response);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        entryId = jsonObject.getString("id");
                        try {
                            mediaAddContent(entryId);
                        } catch (BaseException e) {
                            errorHandler(response);
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        errorHandler(response);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    /**
     * Fifth step: attaches the uploaded file (by uploadTokenId) to the entry as its content. The
     * returned entry id is then used to fetch the media.
     */
    public void mediaAddContent(String entryId) throws BaseException {
        String mURL = KALTURA_HOST
                + ADD_CONTENT_URL
                + kalturaSessionToken
                + ENTRY_ID
                + entryId
                + RESOURCE_TOKEN_PARAM
                + uploadTokenId
                + RESOURCE_MEDIA_CONTENT_PARAM;

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                String entryId;
                if (CommonUtils.isResponseError(response)) {
                    errorHandler(response);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        entryId = jsonObject.getString("id");
                        try {
                            getMedia(entryId);
                        } catch (BaseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        errorHandler(response);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    /**
     * Last step: reads "dataUrl" from the entry and stores it. checkUploadQueueProgress then
     * either dispatches or sends the next image through uploadTokenLayer7, not through this chain.
     */
    public void getMedia(String entryId) throws BaseException {
        String mURL = KALTURA_HOST
                + GET_MEDIA
                + kalturaSessionToken
                + ENTRY_ID
                + entryId;

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                String kalturaPhotoUrl;
                if (CommonUtils.isResponseError(response)) {
                    errorHandler(response);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        kalturaPhotoUrl = jsonObject.getString("dataUrl");
                        uploadedBitmapUrlList.add(kalturaPhotoUrl);
                        checkUploadQueueProgress();
                    } catch (JSONException e) {
                        errorHandler(response);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    /**
     * Builds the multipart POST shared by both upload paths and turns its raw bytes into listener
     * calls. A body is treated as an error when it mentions "code"; otherwise it goes to
     * handleMultipartRequestSuccess for optional decryption.
     */
    private VolleyMultipartRequest getMultipartRequest(String url, final Bitmap photoBitmap, final String fileName,
                                                       final ServiceCallBack.ServiceListener aServiceListener) {
        return new VolleyMultipartRequest(Request.Method.POST,
                url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        // Case-insensitive substring test on the whole body, so a success body
                        // containing "code" anywhere, even inside a value, also takes this error
                        // branch.
                        if (resultResponse.toLowerCase().contains("code")) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultResponse);
                                String strCode = "";
                                String strMessage = "error response";

                                if (jsonObject.has("code")) {
                                    strCode = jsonObject.getString("code");
                                }

                                if (jsonObject.has("message")) {
                                    strMessage = jsonObject.getString("message");
                                }

                                // Only MISSING_MANDATORY_PARAMETER passes the server message on;
                                // every other code, including an empty one when "code" is not a
                                // top-level key, reports "error response".
                                switch (strCode) {
                                    case "MISSING_MANDATORY_PARAMETER":
                                        aServiceListener.onFailure(strMessage);
                                        break;
                                    default:
                                        aServiceListener.onFailure("error response");
                                }
                            } catch (JSONException e) {
                                aServiceListener.onFailure("error response");
                                e.printStackTrace();
                            }

                        } else {
                            handleMultipartRequestSuccess(aServiceListener, resultResponse);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String error_response = "";
                        NetworkResponse networkResponse = error.networkResponse;
                        // Without a network response, the message is chosen by exact class match,
                        // so subclasses of TimeoutError or NoConnectionError fall into "Unknown
                        // error".
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                error_response = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                error_response = "Failed to connect server";
                            } else {
                                error_response = "Unknown error";
                            }
                            aServiceListener.onFailure(error_response);
                        } else {
                            // With a network response, the raw error body is passed to the
                            // listener as the message.
                            error_response = new String(networkResponse.data);
                            aServiceListener.onFailure(error_response);
                        }
                        error.printStackTrace();
                    }
                }) {
            // Form fields sent next to the file part, describing it as a JPEG named after fileName
            // in a field called "fileData".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Disposition", "form-data");
                params.put("Content-Type", "image/jpeg");
                params.put("filename", fileName);
                params.put("name", "fileData");
                return params;
            }

            // The single binary part, keyed "fileData" to match the name field above; bytes come
            // from CreateWineMomentUtil.getFileDataFromBitmap.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("fileData", new DataPart(fileName, CreateWineMomentUtil.getFileDataFromBitmap(photoBitmap)));
                return params;
            }
        };
    }

    /**
     * When message encryption is enabled in preferences, the body is decrypted before the listener
     * sees it. Any exception here, including a failed decrypt, becomes a failure carrying the
     * service_off_message string.
     */
    private void handleMultipartRequestSuccess(ServiceCallBack.ServiceListener serviceListener, String resultResponse) {
        XmlEncryptionUtils setupUtils = XmlEncryptionUtils.getInstance();
        try {
            boolean areRequestsEncrypted = PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(aContext);
            if (areRequestsEncrypted) {
                // initialize runs before every decrypt, using the stored context.
                setupUtils.initialize(aContext);
                serviceListener.onSuccess(setupUtils.decrypt(resultResponse));
            } else {
                serviceListener.onSuccess(resultResponse);
            }
        } catch (Exception e) {
            serviceListener.onFailure(aContext.getResources().getString(R.string.service_off_message));
        }
    }

    /**
     * Reports the failure, then also returns any URLs already uploaded, so in a multi-image run
     * the listener can get onFailure followed by onSuccess with a partial list.
     */
    private void errorHandler(String error) {
        aServiceListener.onFailure(error);
        dispatchUrlsIfThereIs();
    }

    //Kaltura private implementation end

    //Kaltura Layer7 start
    private void checkUploadQueueProgress() {
        // Compares the index, not a count. With 3 images, URLs stored at indexes 0 and 1 advance
        // the queue, and the one stored at index 2 dispatches.
        if (uploadQueue == bitmapList.size() - 1) {
            dispatchUrls();
        } else {
            // Advanced before the next upload because uploadTokenLayer7 reads bitmapList and
            // fileNameList at uploadQueue.
            uploadQueue++;
            try {
                uploadTokenLayer7();
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
    }

    private void callAnotherService(int anotherServiceCode) {
        // Resumes the operation that started the session; unknown codes do nothing.
        switch (anotherServiceCode) {
            case KalturaService.KALTURA_UPLOAD:
                executeUploadPhotos();
                break;
            case KalturaService.KALTURA_DELETE:
                executeDeleteImages();
                break;
            default:
                break;
        }
    }

    //Kaltura Layer7 - session, then upload or delete
    private void startSessionLayer7(final int kalturaServiceCode) throws BaseException {

        // Begins with "&" because SECRET_PARAM has none, unlike the other fragments.
        String params = "&" + SECRET_PARAM
                + kalturaScr
                + PID_PARAM
                + kalturaPid
                + FORMAT;

        // URLFactory.getRootURL combines the route path with these parameters; the upload and
        // delete requests build their URLs the same way.
        String mURL = URLFactory.getRootURL(aContext, KALTURA_L7_URL_SESSION, params);

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                response = response.replace("\"", "");
                if (response.toLowerCase().contains("error")) {
                    errorHandler(response);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The token is read from the "ks" field and cached for the resumed
                        // operation and later calls.
                        kalturaSessionToken = jsonObject.getString("ks");
                        // Re-enters executeUploadPhotos or executeDeleteImages, which now find a
                        // non-empty token.
                        callAnotherService(kalturaServiceCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorHandler(response);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                errorHandler(error);
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    private void uploadTokenLayer7() throws BaseException {
        // Sends the session token and the category id in the query string; the image itself goes
        // in the multipart body.
        String params = KALTURA_SESSION_PARAM
                + kalturaSessionToken
                + FORMAT
                + ENTRY_TYPE
                + categoryId;

        String mURL = URLFactory.getRootURL(aContext, KALTURA_L7_URL_UPLOAD, params);

        VolleyMultipartRequest volleyMultipartRequest = getMultipartRequest(mURL, bitmapList.get(uploadQueue),
                fileNameList.get(uploadQueue), new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = result.toString();
                        // An expired or rejected session restarts the session and re-enters
                        // executeUploadPhotos. uploadQueue is unchanged, so the same image is sent
                        // again.
                        if (response.toLowerCase().contains("invalid_ks")) {
                            try {
                                startSessionLayer7(KalturaService.KALTURA_UPLOAD);
                            } catch (BaseException e) {
                                e.printStackTrace();
                                errorHandler(response);
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The server returns the hosted URL directly as "dataUrl", so this
                                // path needs no media-entry calls.
                                String kalturaPhotoUrl = jsonObject.getString("dataUrl");
                                uploadedBitmapUrlList.add(kalturaPhotoUrl);
                                checkUploadQueueProgress();
                            } catch (JSONException e) {
                                errorHandler(response);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        errorHandler(error);
                    }
                });

        // Each attempt waits up to CURRENT_TIME_OUT milliseconds, and the retry count reported is
        // uploadRetryAttempt from site config.
        volleyMultipartRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return CURRENT_TIME_OUT;
            }

            @Override
            public int getCurrentRetryCount() {
                return uploadRetryAttempt;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
            }
        });

        VolleySingleton.getInstance(aContext).addToRequestQueue(volleyMultipartRequest);
    }

    //Kaltura Layer7 - delete image
    private void deleteImageLayer7(String entryId) throws BaseException {
        // Sends the entry id extracted by getEntryIdFromUrl; an empty id is still sent.
        String params = KALTURA_SESSION_PARAM
                + kalturaSessionToken
                + FORMAT
                + ENTRY_ID
                + entryId;

        String mURL = URLFactory.getRootURL(aContext, KALTURA_L7_URL_DELETE, params);

        execute(aContext, new ServiceCallBack.ServiceListener() {
            @Override
            public void onSuccess(Object result) {
                // Both outcomes clear the token, so the next operation fetches a new session.
                aServiceListener.onSuccess(result);
                kalturaSessionToken = null;
            }

            @Override
            public void onFailure(String error) {
                aServiceListener.onFailure(error);
                kalturaSessionToken = null;
            }
        }, HttpVerb.GET, mURL, null, CustomCryptoManager.SERVICE_CODE.KALTURA_SERVICE);
    }

    //Kaltura Layer7 end

    //Common helpers
    private void dispatchUrlsIfThereIs() {
        // Dispatches only when at least one image finished, so errors before any URL was stored
        // produce just the failure callback.
        if (uploadedBitmapUrlList != null && uploadedBitmapUrlList.size() > 0) {
            dispatchUrls();
        }
    }

    /**
     * Wraps the collected URLs as a JSON array under URL_LIST_KEY, clears the session token and
     * passes the object to onSuccess.
     */
    private void dispatchUrls() {
        //preparing successfully uploaded photo URLs to return
        JSONObject jsonObject = new JSONObject();
        JSONArray photoNumbers = new JSONArray(uploadedBitmapUrlList);
        try {
            jsonObject.put(URL_LIST_KEY, photoNumbers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing the token makes the next operation start with startSessionLayer7.
        kalturaSessionToken = null;
        aServiceListener.onSuccess(jsonObject);
    }
}
