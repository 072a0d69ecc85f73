/*
 * Shows trending wines in a grid, starting from the parent WineJournalFragment's list and loading
 * more pages from WineMomentsService when scrolling stops at the bottom. On creation it collects
 * the ids of wines the user labelled loved or try, takes the parent's list, drops duplicates
 * through the parent and sets a label on each wine. Every loaded page goes through the same
 * de-duplication and labelling. Tapping a wine opens a detail dialog whose add action starts
 * moment creation, or sends a logged-out user to log in first and continues from the login result.
 * The loading, display and update methods all share the list, the paging offset and the
 * end-of-results flag.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingCreateMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineJournalTrendingWinesAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.TrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentTrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WineJournalTrendingWinesFragment extends CustomFragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    private LinearLayout zeroResultView;
    private TextView zeroResultText;
    private GridView trendingWinesGridView;
    private WineJournalTrendingWinesAdapter mTrendingWinesAdapter;
    /**
     * Backs the grid adapter. After onCreate it is the object returned by parent.getTrendingWine()
     * when that was non-null, so clearing or filling it acts on that object.
     */
    private List<TrendingWinesModel> trendingWines;
    /**
     * Request code that onActivityResult matches to resume after login.
     */
    private static final int REQUEST_LOGIN = 200;
    public static final int FULL_WINE_VIEW = 4;
    /**
     * Positive direction for canScrollList, meaning toward the end of the grid.
     */
    public static final int DOWN = 1;
    private View rootView;
    /**
     * Set when a loaded page comes back empty, which stops onScrollStateChanged from asking for
     * more pages.
     */
    private boolean isTrendingZeroFromService;
    /**
     * Ids are kept as decimal strings so checkWineLabel can compare them with the string form of
     * each wine id.
     */
    private List<String> lovedWineId;
    private List<String> tryWineId;
    /**
     * Count of trending wines received so far, sent as the offset of the next page request.
     */
    private int offSetTrending;
    private WineJournalFragment parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step below reads from the parent, so this cast throws unless the fragment is
        // a child of a WineJournalFragment.
        parent = (WineJournalFragment) getParentFragment();
        setHasOptionsMenu(false);

        // The lists must exist before ids are added, and both the ids and the final list must be
        // ready before labels are set. This runs once per fragment instance, not once per view, so
        // the grid built later sees the prepared list.
        initializeList();
        getLovedAndTryId();
        setTrendingWines();
        removeDuplicateWines();
        checkWineLabel();
    }

    private void initializeList(){
        trendingWines = new ArrayList<TrendingWinesModel>();
        lovedWineId = new ArrayList<String>();
        tryWineId = new ArrayList<String>();
    }

    private void getLovedAndTryId(){
        int id;
        List<MyWineMomentModel> myWineMoment = parent.getMyWineMoment();
        // Labels are compared ignoring case, and moments with any other label are skipped. A null
        // or empty moment list leaves both id lists empty.
        if(myWineMoment != null && myWineMoment.size() != 0){
            for(MyWineMomentModel myWine : myWineMoment){
                id  = myWine.getWine().getId();
                if("loved".equalsIgnoreCase(myWine.getLabel()))
                    lovedWineId.add(Integer.toString(id));
                else if("try".equalsIgnoreCase(myWine.getLabel()))
                    tryWineId.add(Integer.toString(id));
            }
        }
    }

    private void setTrendingWines(){
        // Starts from the empty list made in initializeList, so a null parent list gives an empty
        // grid and offset 0. For example, a cached list of 20 wines sets the offset to 20, so the
        // first page request starts at item 20.
        List<TrendingWinesModel> trendingWine = trendingWines;
        if(parent.getTrendingWine() != null)
            trendingWine = parent.getTrendingWine();

        trendingWines = trendingWine;
        offSetTrending = trendingWine.size();
    }

    private void removeDuplicateWines(){
        // The parent decides what counts as a duplicate. The result is copied back into the
        // existing object, so the field keeps pointing at the same list.
        List<TrendingWinesModel>trending = parent.removeDuplicateTrendingWiness(trendingWines);

        trendingWines.clear();
        trendingWines.addAll(trending);
    }

    private void checkWineLabel(){
        String wineId;
        for(int index = 0; index < trendingWines.size(); index++){
            wineId = Integer.toString(trendingWines.get(index).getWine().getId());
            // A wine with id 0 keeps its current label. Loved wins over try when an id is in both
            // lists, and any other wine gets an empty label, which clears an old one. For example,
            // id 512 present in both lists gets "loved".
            if(!"0".equalsIgnoreCase(wineId)){
                if(lovedWineId.contains(wineId))
                    trendingWines.get(index).setLabel("loved");
                else if(tryWineId.contains(wineId))
                    trendingWines.get(index).setLabel("try");
                else
                    trendingWines.get(index).setLabel("");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wine_journal_trending_wines, container, false);
        trendingWinesGridView = (GridView) rootView.findViewById(R.id.trending_wine_grid_view);
        zeroResultView = (LinearLayout) rootView.findViewById(R.id.zero_result);
        zeroResultText = (TextView) rootView.findViewById(R.id.zero_result_text);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTrendingWineAdapter();
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldActivityHandleTitle() {
        return true;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    private void setTrendingWineAdapter() {

        // The adapter is built once per fragment, so a recreated view reuses it with the same
        // list.
        if(mTrendingWinesAdapter == null){
            mTrendingWinesAdapter = new WineJournalTrendingWinesAdapter(getActivity(), trendingWines);
        }

        trendingWinesGridView.setOnScrollListener(this);
        trendingWinesGridView.setOnItemClickListener(this);
        trendingWinesGridView.setAdapter(mTrendingWinesAdapter);
        setViewAfterSetAdapter();
    }

    public void setViewAfterSetAdapter(){
        // There are three outcomes. An empty list during a non-empty search shows the no-result
        // text, an empty list with no search shows the no-wine text, and any wines show the grid.
        if(trendingWines.size() == 0 && !CommonUtils.isEmptyTextOrNull(parent.getSearchString())){
            showZeroTrendingWinesLayout();
        }else if(trendingWines.size() == 0){
            showNoTrendingWinesLayout();
        }else {
            showTrendingWinesLayout();
        }
    }

    private void showZeroTrendingWinesLayout(){
        trendingWinesGridView.setVisibility(GridView.GONE);
        zeroResultView.setVisibility(View.VISIBLE);
        zeroResultText.setText(R.string.trending_wines_no_result);
    }

    private void showNoTrendingWinesLayout(){
        trendingWinesGridView.setVisibility(GridView.GONE);
        zeroResultView.setVisibility(View.VISIBLE);
        zeroResultText.setText(R.string.wine_moment_no_wine_available);
    }

    private void showTrendingWinesLayout(){
        trendingWinesGridView.setVisibility(GridView.VISIBLE);
        zeroResultView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(trendingWines!=null){
            // The parameter named parent hides the field here. position indexes the field list
            // directly, so the adapter must show that list in the same order.
            showTrendingWinesDetailsPopUp(trendingWines.get(position));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * method to display the information for wine.
     */
    public void showTrendingWinesDetailsPopUp(final TrendingWinesModel winesData) {

        String titleMessage = getResources().getString(R.string.add_to_your_vault);

        CommonPopupDialog dialog = new CommonPopupDialog(
                getActivity());
        View view = dialog.createBigScreenDialog(getActivity(),
                titleMessage, null, R.layout.layout_trending_wines_details);

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to moment creation and anyone else goes to login;
                // the dialog closes in both cases.
                if (PreferenceManager.LOGIN
                        .getBooleanValue(getActivity())) {
                    createWineButtonEvent(winesData);
                } else {
                    openLoginPage(winesData);
                }
                dialog.dismiss();

            }
        });

        ImageView wineImage = (ImageView) view.findViewById(R.id.trending_wine_image);
        TextView availableInfo = (TextView) view.findViewById(R.id.available_info);
        TextView wineName = (TextView) view.findViewById(R.id.wine_name);
        TextView winePrice = (TextView) view.findViewById(R.id.wine_price);
        TextView varietalName = (TextView) view.findViewById(R.id.varietal_name);
        TextView vintageName = (TextView) view.findViewById(R.id.vintage_name);
        TextView regionName = (TextView) view.findViewById(R.id.region_name);
        TextView wineDetails = (TextView) view.findViewById(R.id.wine_details);

        String restaurantNumber = CommonUtils
                .getRestaurantNumber(getActivity());

        // Looks the wine up by id in the local wine list for the current restaurant. A match with
        // a non-empty name marks the wine as available there.
        WinesModel wineModel = WineListDBSource.getInstance(getActivity()).getWineByGenomeId(Integer.toString(winesData.getWine().getId()), restaurantNumber);

        if(wineModel != null && !CommonUtils.isEmptyTextOrNull(wineModel.getName())){
            availableInfo.setVisibility(View.VISIBLE);
            // A zero bottle price leaves the price view's visibility as it was. Any other price is
            // cut to whole units, so 59.99 shows as "59".
            if(wineModel.getBottlePrice() != 0.0){
               winePrice.setVisibility(View.VISIBLE);
               winePrice.setText(String.valueOf((int) wineModel.getBottlePrice()));
            }
        }else{
            availableInfo.setVisibility(View.GONE);
            winePrice.setVisibility(View.GONE);
        }

        // A null or empty image URL skips Picasso and shows the not-available drawable straight
        // away. Otherwise that drawable is only the placeholder while the image loads.
        if (!CommonUtils.isEmptyTextOrNull(winesData.getWine().getImageUrl())) {
            Picasso.with(getActivity())
                    .load(winesData.getWine().getImageUrl()).placeholder(R.drawable.wine_image_not_available_details)
                    .into(wineImage);
        } else {
            wineImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.wine_image_not_available_details));
        }

        // Name and note are decoded and de-escaped, with null shown as empty text. Varietal,
        // vintage and region are set as they come.
        wineName.setText(winesData.getWine().getName() != null ? CommonUtils.decodeAndDeEscape(winesData.getWine().getName()) : "");

        varietalName.setText(winesData.getWine().getVarietal());
        vintageName.setText(winesData.getWine().getVintage());
        regionName.setText(winesData.getWine().getRegion());

        wineDetails.setText(winesData.getWine().getNote() != null ? CommonUtils.decodeAndDeEscape(winesData.getWine().getNote()) : "");

        dialog.show();
    }

    private void openLoginPage(TrendingWinesModel winesModel) {
        // The wine goes to the login screen as JSON under WINE_DETAIL_DATA, flagged with
        // FROM_WINE_DETAIL, inside the intentFromOptionMenu bundle.
        String wineData = getWineModelString(winesModel);
        Bundle loginBundle = new Bundle();
        loginBundle.putString("WINE_DETAIL_DATA", wineData);
        loginBundle.putBoolean("FROM_WINE_DETAIL", true);
        Intent intent = new Intent(getActivity(),
                AuthenticationActivity.class);
        intent.putExtra(
                "intentFromOptionMenu",
                loginBundle);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    private String getWineModelString(TrendingWinesModel winesModel) {
        WinesModel wine = new WinesModel();
        // The one trending id fills both the wine id and the genome wine id.
        wine.setWineID(winesModel.getWine().getId());
        wine.setGenomeWineID(winesModel.getWine().getId());
        wine.setImageUrl(winesModel.getWine().getImageUrl());
        wine.setName(winesModel.getWine().getName() != null ? CommonUtils.decodeAndDeEscape(winesModel.getWine().getName()) : "");
        wine.setTastingNotes(winesModel.getWine().getNote() != null ? CommonUtils.decodeAndDeEscape(winesModel.getWine().getNote()) : "");
        wine.setRegionName(winesModel.getWine().getRegion());
        wine.setVarietalName(winesModel.getWine().getVarietal());
        wine.setVintage(winesModel.getWine().getVintage());
        return CommonUtils.convertClassToJson(wine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with the login request code resumes moment creation; any other result
        // is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    handleCreateVaultAfterLogin(data);
                    break;
            }
        }
    }

    private void handleCreateVaultAfterLogin(Intent data) {
        if(data!=  null && data.getExtras() != null){
            Bundle loginBundle = data.getExtras();
            // Reads the wine from the serializable TRENDING_WINE_DATA extra of the result, not
            // from the JSON string sent in openLoginPage. Nothing happens when the result has no
            // extras.
            TrendingWinesModel trendingWine = (TrendingWinesModel) loginBundle.getSerializable("TRENDING_WINE_DATA");
            createWineButtonEvent(trendingWine);
        }

    }

    private void createWineButtonEvent(TrendingWinesModel winesModel){
        // The wine goes on as JSON under WINE_DETAIL_DATA inside the intentFromWineDetail bundle,
        // with fromWineVault set to true.
        String wineData = getWineModelString(winesModel);
        Bundle createWineData = new Bundle();
        createWineData.putString("WINE_DETAIL_DATA", wineData);
        Intent moveToOnboard = new Intent(getActivity(), WineJournalOnboardingCreateMomentActivity.class);
        moveToOnboard.putExtra("intentFromWineDetail", createWineData);
        moveToOnboard.putExtra("fromWineVault", true);
        startActivity(moveToOnboard);
    }

    /**
     * Does nothing when the view has not been created yet.
     */
    public void scrollToTop(){
        if(trendingWinesGridView != null)
            trendingWinesGridView.smoothScrollToPosition(0);

    }

    public void updateTrendingWines(){
        // The parent's list is copied into the list the adapter holds, so notifying shows the new data.
        List<TrendingWinesModel> updated = parent.getTrendingWine();
        // The source is copied first because the field can be the very object getTrendingWine
        // returns, and clearing it first would empty the source too. A null parent list keeps the
        // current wines, but the adapter is notified either way.
        if (updated != null) {
            List<TrendingWinesModel> copy = new ArrayList<TrendingWinesModel>(updated);
            trendingWines.clear();
            trendingWines.addAll(copy);
        }
        mTrendingWinesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped, the grid cannot move further down,
        // and the last page was not empty. For example, with the offset at 30, reaching the bottom
        // requests wines from 30 using the parent's current search string.
        if (scrollState == SCROLL_STATE_IDLE && !view.canScrollList(DOWN)
                && !isTrendingZeroFromService) {
            String search = parent.getSearchString();
            getTrendingWines(search,offSetTrending);
        }
    }

    public void getTrendingWines(String keywordString, int offSet){
        // Storing the offset here lets a caller restart paging, for example with 0 and a new
        // keyword. The keyword is sent as a JSON object under "keywords" and the offset as a
        // decimal string.
        offSetTrending = offSet;
        JsonObject keywordObject = new JsonObject();
        keywordObject.addProperty(
                "keywords", keywordString);

        try {
            progressDialog(true);
            // The progress dialog is closed on every path: a success, an error response, the
            // failure callback, and an exception thrown while starting the request.
            WineMomentsService.getInstance().getGetTrendingWines(getActivity(), keywordObject.toString(), Integer.toString(offSet), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                    // An error response keeps the current list and only refreshes which layout is
                    // shown.
                    if (CommonUtils.isResponseError(response.toString())) {
                        setViewAfterSetAdapter();
                    } else {
                        successLoadTrendingwines(response.toString());
                    }
                    progressDialog(false);
                }

                @Override
                public void onFailure(String string) {
                    // On failure the layout for the current list is shown.
                    setViewAfterSetAdapter();
                    progressDialog(false);
                }
            });
        }catch (Exception e){
            // An exception thrown while starting the request shows the no-result text whatever the
            // search string is.
            showZeroTrendingWinesLayout();
            progressDialog(false);
        }

    }

    private void successLoadTrendingwines(String democodesResponse) {
        // The response is dropped when isStillActive() returns false.
        if (isStillActive()) {
            WineMomentTrendingWinesModel trendingWinesModel = CommonUtils
                    .convertJsonToClass(democodesResponse.toString(),
                            WineMomentTrendingWinesModel.class);
            if (trendingWinesModel != null) {
                showTrendingWinesLayout();
                 // This local list hides the field. The offset grows by the page size before
                 // de-duplication, so it counts wines received, not wines shown. For example, an
                 // offset of 20 and a page of 10 give 30 even if repeats are removed.
                 List<TrendingWinesModel> trendingWines = trendingWinesModel.getTrendingWines();
                 CommonUtils.decodeTrendingWines(trendingWinesModel);
                 offSetTrending += trendingWines.size();
                 // An empty page marks the end of results and stops further loading on scroll.
                 isTrendingZeroFromService = trendingWines.size() == 0;

                 this.trendingWines.addAll(trendingWines);

                 removeDuplicateWines();
                 checkWineLabel();

                 mTrendingWinesAdapter.notifyDataSetChanged();
                 setViewAfterSetAdapter();
            }
        }
    }

    /**
     * Redraws the grid from the current list and picks the layout again without making any
     * request.
     */
    public void backToCacheList(){
        mTrendingWinesAdapter.notifyDataSetChanged();
        setViewAfterSetAdapter();
    }

}
