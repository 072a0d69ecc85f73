/*
 * Shows expandable sections whose headers come from listDataHeader. Each header has a single
 * child, an HTML string looked up in listDataChild by the header title and rendered in a
 * CustomWebView. getChildView configures the web view once per inflated row and reloads the HTML
 * only when a recycled row switches to another group. getGroupView sets the header text, colors,
 * arrow and spoken descriptions from the expanded state, and for the first group it can also show
 * an extra web view holding the constructor's text. The adapter also implements the web view
 * callbacks and hands intercepted URLs to a TalrinoParserUrlWebView created on first use.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.model.TalrinoParserUrlWebView;
import com.dorvavio.droid.talrino.ui.view.CustomWebView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListWebViewAdapter extends BaseExpandableListAdapter implements CustomWebView.OnCustomWebView {

    private Context context; 



    private List<String> listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, String> listDataChild;
    //screen label used in the header content descriptions
    private String headerString;

    private TalrinoParserUrlWebView parserUrlWebView;
    private CustomWebView.OnCustomWebView webViewListener;

    /**
     * Stays null when the constructor's text is null, which keeps the first header's extra web
     * view hidden.
     */
    private String content;


    private int lastPosition = -1;

    public ExpandableListWebViewAdapter(Context context, List<String> listDataHeader,
                                        HashMap<String, String> listChildData, String text, String headerString) {

        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        this.headerString = headerString;
        if (text != null) {
            this.content = text;
        }
    }

    /**
     * The listener reaches child web views only when they are inflated, so it must be set before
     * the list first draws children; later calls do not affect rows already created.
     */
    public void setWebViewListener(CustomWebView.OnCustomWebView onCustomWebViewListener){
        this.webViewListener = onCustomWebViewListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child position is ignored: each group has one child, the map value for its header
        // title, or null if that title is absent.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        StaticTextHolder childHolder = null;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.static_child_layout, null);
            childHolder = new StaticTextHolder();
            childHolder.webViewChild = (CustomWebView) convertView.findViewById(R.id.webview_item_content);
            childHolder.webViewChild.setIsHandlingWithWebView(false);
            childHolder.webViewChild.setOnWebViewListener(webViewListener);
            childHolder.webViewChild.setScrollContainer(false);
            childHolder.webViewChild.setOverScrollMode(View.OVER_SCROLL_NEVER);
            childHolder.webViewChild.setLayerType(View.LAYER_TYPE_NONE, null);
            childHolder.webViewChild.setPadding(0, 0, 0, 0);
            // The initial scale is worked out from the screen width once for each inflated row.
            childHolder.webViewChild.setInitialScale(getScale());
            // Drag moves are consumed so the web view itself does not scroll; other events, such
            // as taps, still reach it.
            childHolder.webViewChild.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        return true;
                    }
                    return false;
                }
            });

            convertView.setTag(childHolder);

        } else{
            childHolder = (StaticTextHolder) convertView.getTag(); 
        }

            // Caching is turned off on every bind, recycled rows included.
            childHolder.webViewChild.clearCache(true);
            childHolder.webViewChild.setAlwaysDrawnWithCacheEnabled(false);
            childHolder.webViewChild.setDrawingCacheEnabled(false);
            childHolder.webViewChild.setWillNotCacheDrawing(true);

            // only reload the content when a different group is shown
            if (childHolder.loadedGroup != groupPosition) {
                // The HTML loads with a fixed base URL so that relative links and images in it
                // resolve against that URL.
                childHolder.webViewChild.loadDataWithBaseURL("https://media.restaurant.example", childText, "text/html", "utf-8", null);
                childHolder.loadedGroup = groupPosition;
                lastPosition = groupPosition;
            }

            return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        HeaderWebViewHolder headerHolder = null;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.static_parent_layout, null);

            headerHolder = new HeaderWebViewHolder();
            headerHolder.privacyPolicyWebView = (CustomWebView) convertView.findViewById(R.id.privacy_policy_webview_content);
            headerHolder.lblListHeader = (TextView) convertView.findViewById(R.id.static_parent_list);
            headerHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);

            convertView.setTag(headerHolder);
        } else headerHolder = (HeaderWebViewHolder) convertView.getTag();

        // Only the first group shows the extra content web view; the others hide it because a
        // recycled header may have shown it before.
        if((this.content != null) && (groupPosition == 0)){
            headerHolder.privacyPolicyWebView.setVisibility(View.VISIBLE);
            // The content is reloaded with no base URL every time the first header is bound.
            headerHolder.privacyPolicyWebView.loadDataWithBaseURL(null, this.content, "text/html", "utf-8", null);
            headerHolder.privacyPolicyWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else{
            headerHolder.privacyPolicyWebView.setVisibility(View.GONE);
        }

        headerHolder.lblListHeader.setText(headerTitle);

        // Example: a header "Dining" on the FAQ screen gives "Dining, frequently asked questions".
        String headerDescription = headerTitle + ", " + getContentDescription();

        //Check if expanded
        if(isExpanded){
            headerHolder.lblListHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.tcg_expand_background));
            headerHolder.lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.tcg_expand_static_content));
            headerHolder.arrowImage.setImageResource(R.drawable.arrow_up);
            // Expanded headers announce their state and are formatted into the talk_collapse_list
            // string; collapsed headers use talk_expanded_list with the same description.
            headerHolder.lblListHeader.setContentDescription( "Expanded, " + headerDescription + ". " + String.format(context.getResources().getString(R.string.talk_collapse_list), headerDescription));

        } else {
            headerHolder.lblListHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.tcg_brown_soft));
            headerHolder.lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
            headerHolder.arrowImage.setImageResource(R.drawable.arrow_down);
            headerHolder.lblListHeader.setContentDescription(headerDescription + ". " + String.format(context.getResources().getString(R.string.talk_expanded_list), headerDescription));
        }

        return convertView;
    }

    /**
     * Method to get the Content Description based on the screen label
     * @return
     */
    private String getContentDescription(){

        // The FAQ screen label is replaced by a spelled-out phrase for screen readers; any other
        // label is spoken as given.
        if(context.getString(R.string.faq_label).equals(headerString)){
            return "frequently asked questions";
        } else {
            return headerString;
        }

    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift if the headers change, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * private class which holds the child web view
     * 
     */
    private class StaticTextHolder{
        private CustomWebView webViewChild;
        /**
         * Starts at -1 so the first bind of a new row always loads its HTML.
         */
        private int loadedGroup = -1;

    }


    /**
     * private class which holds the header title view
     */
    private class HeaderWebViewHolder
    {
        private CustomWebView privacyPolicyWebView;
        private TextView lblListHeader;
        private ImageView arrowImage;

    }

    /**
     * To calculate the scale factor depending on the device
     * @return
     */
    private int getScale(){
        Display display = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        // The screen width in pixels is divided by 30, multiplied by 100 and truncated; a
        // 1080-pixel width gives 36.0, then 3600.
        Double val = Double.valueOf(width / 30.0);
        val = val * 100d;
        return val.intValue();

    }
    
    /**
     * Page start, finish, error and progress events are ignored.
     */
    @Override
    public void onPageStarted(String value) {

    }

    @Override
    public void onPageFinished(String value) {

    }

    @Override
    public void OnError(int errorCode, String description) {

    }

    @Override
    public void onProgressChanged() {

    }

    /**
     * callback method when onShouldOverrideUrlLoading of webview  gets called
     *
     * @param url
     */
    @Override
    public void onShouldOverrideUrl(String url) {
        // These callbacks run only where this adapter is registered as a web view listener, for
        // example through setWebViewListener; the parser is built once with the fixed base URL and
        // then reused.
        if(parserUrlWebView == null)
            parserUrlWebView = new TalrinoParserUrlWebView(context, "https://media.restaurant.example");
        parserUrlWebView.parseDataUrlString(url);

    }
}
