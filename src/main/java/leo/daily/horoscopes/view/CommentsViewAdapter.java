/*
 * Binds the comment list shown by CommentsView. Each CommentTo entry becomes a comment row with
 * like, reply, report and block controls, and every other entry becomes a banner ad row. Blocked
 * user names and blocked comment ids are kept in SharedPreferences as '#'-joined strings. They are
 * written when a row is blocked, read on every bind to give matching rows a blocked look, and
 * edited by unblock. Likes go to the server through ApiFacade, replies go to the OnReplyCallback,
 * and reports and shares leave through email or share intents.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.EmojiParser;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * getItemViewType maps every CommentTo to COMMENT_TYPE and every other element to AD_TYPE, and
     * onCreateViewHolder picks the holder class from that.
     */
    static final int COMMENT_TYPE = 0;
    static final int AD_TYPE = 1;
    /**
     * Rebuilt by each new AdvViewHolder from the current consent value before it loads its ad.
     */
    private AdRequest adRequest;
    /**
     * SharedPreferences keys of the '#'-joined lists of blocked user names and blocked comment
     * ids.
     */
    private final String busers = "busers";
    private final String bcomments = "bcomments";
    private static final String EMAIL = "feedback@mail.example";
    private static final String SUBJECT = "Сообщить о нарушениях";
    private static final String SUBJECT2 = "Отметить неприемлемое поведение";

    /**
     * Counts the ad holders created so far; getAdvLayout uses it to choose their layout.
     */
    private int advSNum = 0;
    private Context context;
    /**
     * Set to the row's Warning button on every click, to serve as the anchor for the popup menu.
     */
    public ImageView buttonViewOption;

    /**
     * Pixel sizes read from resources once by setMargin, where -1 means not read yet. Being
     * static, they are shared by every adapter instance.
     */
    private static int margin = -1;
    private static int comment_margin = -1;

    /**
     * Lets onBindViewHolder bind either holder kind without checking its type.
     */
    private interface MyViewHolder{
        void bindViews(final Object o,  int position);
    }

    private List<ICommentsListElement> items = new ArrayList<>();

    /**
     * Appends after the existing rows and announces only the new range. For example, with 10 rows
     * and a page of 10, rows 10 to 19 are inserted.
     */
    public void addData(List<ICommentsListElement> data){
        int size = this.items.size();
        this.items.addAll(data);
        notifyItemRangeInserted(size, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof CommentTo)
            return COMMENT_TYPE;
         else return AD_TYPE;
    }

    /**
     * Row for one comment. It keeps the comment and its adapter position from the last bind, so
     * the click handlers act on them.
     */
    private class CommentsViewHolder extends RecyclerView.ViewHolder  implements MyViewHolder, View.OnTouchListener, View.OnClickListener{

        public CommentsViewHolder(View itemView) {
            super(itemView);
        }
        public int position;
        public CommentTo c;

        @Override
        public void bindViews(final Object c, int position) {
            this.position = position;
            this.c = (CommentTo)c;
            ((TextView)itemView.findViewById(R.id.tv_comment_user)).setText(this.c.getPostedName());
            ((TextView)itemView.findViewById(R.id.tv_comment_time)).setText(this.c.getDate());
            final TextView tcontent = itemView.findViewById(R.id.tv_comment_content);
            tcontent.setText(this.c.getCommentContent());
            ((TextView)itemView.findViewById(R.id.likesCount)).setText(Integer.toString(this.c.rating));
            EmojiParser.processView( tcontent);
            // Only replies (non-zero rootId) get the indented margins; a recycled row loses them.
            if(this.c.rootId!=0){
                setMargin(itemView);
            } else {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            // A recycled row may still show an earlier comment's blocked look or a disabled button.
            itemView.findViewById(R.id.tv_top).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.unblock).setVisibility(View.GONE);
            itemView.findViewById(R.id.likeBtn).setEnabled(true);
            itemView.findViewById(R.id.unblock).setEnabled(true);
            itemView.findViewById(R.id.replyBtn).setOnClickListener(this);
            itemView.findViewById(R.id.likeBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.likeBtn).setOnClickListener(this);
            itemView.findViewById(R.id.Warning).setOnClickListener( this);

            // getArrayItems returns one empty string when nothing is stored, so blank entries are
            // skipped. When the author name matches a blocked name, the row stays in the list but
            // hides tv_top and shows the unblock button.
            final String[] pnames = getArrayItems(busers);
            for(String s: pnames){
                if(!s.trim().isEmpty()){
                    if( this.c.getPostedName().compareTo(s)==0){
                        itemView.findViewById(R.id.tv_top).setVisibility(View.GONE);
                        itemView.findViewById(R.id.unblock).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.unblock).setOnClickListener( this);
                    }
                }
            }

            final String[] ccodes = getArrayItems(bcomments);
            for(String s: ccodes){
                if(!s.trim().isEmpty()){
                    // Entries are comment ids written with String.valueOf, so parseInt reads them
                    // back. A match gives the row the same blocked look.
                    if( this.c.getCommentId()==Integer.parseInt(s)){
                        itemView.findViewById(R.id.tv_top).setVisibility(View.GONE);
                        itemView.findViewById(R.id.unblock).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.unblock).setOnClickListener( this);
                    }
                }
            }

        }

        @Override
        public void onClick(final View v) {

            buttonViewOption = itemView.findViewById( R.id.Warning);
            final int id = v.getId();
            // Each clicked button is disabled first. Unblock and a like re-enable it only when the
            // row is bound again, a failed like at once.
            v.setEnabled(false);

            switch(id){
                case R.id.unblock:
                    itemView.findViewById(R.id.tv_top).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.unblock).setVisibility(View.GONE);
                    // unblock drops both the author name and the comment id from their lists,
                    // whichever of the two caused the block.
                    unblock(c.getPostedName(), String.valueOf(c.getCommentId()));
                    break;
                case R.id.replyBtn:
                    v.setEnabled(true);
                    if(callback==null) return;
                    // A reply is answered on its root comment. The root is looked up by id among
                    // the items loaded so far, and if it is not there the callback is not called.
                    if(this.c.rootId!=0){
                        for(ICommentsListElement i: items){
                            if(i.getId()==this.c.rootId){
                                callback.onAction((CommentTo)i); break;
                            }
                        }
                    }else {
                        callback.onAction(c);
                    }
                    break;
                case R.id.Warning:
                    // Anchored to the Warning button stored in buttonViewOption above.
                    PopupMenu popup = new PopupMenu(context, buttonViewOption );

                    popup.inflate(R.menu.options_menu);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu1:
                                    // Both report options mail the first paragraph of the author
                                    // name and of the comment text, plus the app name; only the
                                    // subject differs between them.
                                    final String msg = TextParser.getFirstParagraph(CommentsViewHolder.this.c.getPostedName()) + "\n" + TextParser.getFirstParagraph(CommentsViewHolder.this.c.getCommentContent())+ "\n" + itemView.getResources().getString(R.string.app_name);

                                    Intent i4 = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL)); // only email apps should handle this
                                    i4.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                                    i4.putExtra(Intent.EXTRA_TEXT, msg);
                                    itemView.getContext().startActivity(Intent.createChooser(i4, SUBJECT));
                                    return true;
                                case R.id.menu12:
                                    final String msg2 = TextParser.getFirstParagraph(CommentsViewHolder.this.c.getPostedName()) + "\n" + TextParser.getFirstParagraph(CommentsViewHolder.this.c.getCommentContent())+ "\n" + itemView.getResources().getString(R.string.app_name);

                                    Intent i2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL));
                                    i2.putExtra(Intent.EXTRA_SUBJECT, SUBJECT2);
                                    i2.putExtra(Intent.EXTRA_TEXT, msg2);

                                    itemView.getContext().startActivity(Intent.createChooser(i2, SUBJECT2));
                                    return true;
                                case R.id.menu0:
                                    v.setEnabled(true);
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    // Shares the first paragraph of the comment text followed by
                                    // the http_market_link string as plain text.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, TextParser.getFirstParagraph(CommentsViewHolder.this.c.getCommentContent())+"\n"+itemView.getResources().getString(R.string.http_market_link));
                                    shareIntent.setType("text/plain");
                                    itemView.getContext().startActivity(shareIntent);
                                    return true;
                                case R.id.menu2:
                                    // Removes the row at the position stored at bind time.
                                    // notifyItemRangeChanged then rebinds the rows that moved up,
                                    // so their stored positions match their new places.
                                    items.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position,items.size());

                                    // The id is persisted, so this comment shows the blocked look
                                    // whenever it is bound again until it is unblocked.
                                    pushArrayItem( String.valueOf(CommentsViewHolder.this.c.getCommentId()), bcomments);

                                    Toast.makeText(itemView.getContext(), "Комментарий заблокирован", Toast.LENGTH_LONG).show();
                                    return true;
                                case R.id.menu3:
                                    items.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position,items.size());

                                    // Only this row is removed now. Other rows by the same author
                                    // get the blocked look when they are bound again.
                                    pushArrayItem(CommentsViewHolder.this.c.getPostedName(), busers);

                                    Toast.makeText(itemView.getContext(), "Пользователь заблокирован", Toast.LENGTH_LONG).show();
                                    return true;

                            }
                            // Menu items not handled above are reported as not consumed.
                            return false;
                        }
                    });

                    popup.show();
                    // popup.show returns at once, so the Warning button is usable again while the
                    // menu is open.
                    v.setEnabled(true);
                    break;
                case R.id.likeBtn:
                    // The flag is set before the request, so a second tap cannot send another like
                    // while the first is pending. A failed like clears it for a retry.
                    if(c.wasLiked) return;
                    c.wasLiked = true;

                    Call<StateResponse> call = ApiFacade.getInstance().getConfig().like(c.getCommentId());
                    call.enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // A like counts only when the HTTP call succeeds and resultCode is 0;
                            // anything else is handled like a network failure. notifyItemChanged
                            // rebinds the row, and wasLiked stays true, so later taps return
                            // early.
                            if(response.isSuccessful()&&response.body().resultCode==0){
                                ((TextView)itemView.findViewById( R.id.likesCount)).setText(Integer.toString(c.rating++));
                                notifyItemChanged(position);
                            } else {
                                Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                                c.wasLiked = false;
                                v.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                            c.wasLiked = false;
                            v.setEnabled(true);
                        }
                    });
                    break;
            }

        }

        @Override
        public boolean onTouch(final View v, final MotionEvent motionEvent) {
            // Tints the like icon with the accent color while it is pressed and with the primary
            // color on release.
            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                int col = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent);
                ((ImageView)v).setColorFilter(col);
            }else if(motionEvent.getAction()==MotionEvent.ACTION_UP) {
                int col = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
                ((ImageView)v).setColorFilter(col);
            }
            // Returning false leaves the event unconsumed, so the click listener still gets the
            // tap.
            return false;
        }
    }

    private class AdvViewHolder extends RecyclerView.ViewHolder implements MyViewHolder{

        /**
         * The ad is requested once, when the holder is created. bindViews does nothing, so a
         * recycled ad row keeps the ad it already loaded.
         */
        AdvViewHolder(View itemView) {
            super(itemView);
            // A consent value of 1 adds the AdMob npa=1 extra, which asks for non-personalized
            // ads; any other value builds a plain request.
            if(getConsent()==1){
                    final Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }else {
                    adRequest = new AdRequest.Builder().build();
                }
            final AdView adv = itemView.findViewById(R.id.adView);
            adv.loadAd(adRequest);
        }

        @Override
        public void bindViews(final Object c, final int position) {

        }
    }

   @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==COMMENT_TYPE ){
            return new CommentsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_comment, parent, false));
        }else {
            // Each new ad holder takes the next layout from getAdvLayout.
            return new AdvViewHolder(View.inflate(parent.getContext(), getAdvLayout(), null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of items is ignored rather than bound.
        if(position>items.size()-1)   return;
        ((MyViewHolder)holder).bindViews(items.get(position), position);
    }

    @Override
    public long getItemId(int i) {
        // Uses each element's getId, the same id the reply lookup compares with rootId.
        return items.get(i).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    CommentsViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Indents a reply row with a left margin of comments_second_level_margin, top and bottom
     * margins of comment_margin, and a right margin of 0.
     */
    private static void setMargin(View v){
        if (margin==-1){
            margin = v.getResources().getDimensionPixelOffset(R.dimen.comments_second_level_margin);
            comment_margin = v.getResources().getDimensionPixelOffset(R.dimen.comment_margin);
        }

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        layoutParams.setMargins(margin, comment_margin, 0, comment_margin);
        v.requestLayout();
    }
    /**
     * Reads the int "consent" from the Horoscope_preference file through PrefMgr, with a default
     * of 0. Without a context it returns 1.
     */
    public int getConsent(){
        if(context!= null) {
            final SharedPreferences preferences = context.getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
            final PrefMgr prefMgr = new PrefMgr(preferences);
            return(prefMgr.getInt("consent", 0));
        } else {
            return 1;
        }
    }

    /**
     * Appends value to the list stored under key. With "a" stored, pushing "b" stores "a#b"; with
     * nothing stored, just "b". Duplicates are not checked, and the return value is always 0.
     */
    private int pushArrayItem(String value, String key){
        final SharedPreferences prefs = context.getSharedPreferences("astroscope", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        final String stored = prefs.getString(key,null);
        String val = (stored!=null)?stored+"#":"";
        ed.putString(key,val+value);
        ed.apply();
        return 0;
    }

    /**
     * Splits the stored string on '#'. An absent key gives an array with one empty string, as
     * "".split("#") does.
     */
    private String[] getArrayItems(final String key){
        final SharedPreferences prefs = context.getSharedPreferences("astroscope", Context.MODE_PRIVATE);
        final String stored = prefs.getString(key,null);
        return stored!=null?stored.split("#"):"".split("#");
    }

    /**
     * Rewrites both lists without the entries equal to name or code, joining the rest with '#'
     * again. For example, "a#b#c" with name "b" becomes "a#c". A '#' is added only after something
     * non-blank has been written.
     */
    private  int unblock(final String name, final String code){
            final SharedPreferences prefs = context.getSharedPreferences("astroscope", Context.MODE_PRIVATE);
            final SharedPreferences.Editor ed = prefs.edit();
            final String[] list = getArrayItems(busers);
            String val = "";
            for(String s: list){
                if(name.compareTo(s)!=0){
                    if(!val.trim().isEmpty())
                        val+="#";
                    val+=s;
                }
            }
            ed.putString(busers,val);
            ed.apply();
            final String[] list2 = getArrayItems(bcomments);
            String val2 = "";
            for(String s: list2){
                if(code.compareTo(s)!=0){
                    if(!val2.trim().isEmpty())
                        val2+="#";
                    val2+=s;
                }
            }
            ed.putString(bcomments,val2);
            ed.apply();
            return 0;
    }

    /**
     * The first ad holder gets item_list_adv, the second item_list_adv2, the third item_list_adv3,
     * and every later one item_list_adv again. The counter counts holders created, not ad
     * positions.
     */
    private int getAdvLayout(){
        if(advSNum==1){
            advSNum++;
            return R.layout.item_list_adv2;
        } else  if(advSNum==2){
            advSNum++;
            return R.layout.item_list_adv3;
        }else {
            advSNum++;
            return R.layout.item_list_adv;
        }
    }

    /**
     * Null until CommentsView passes one on; until then reply taps are ignored.
     */
    private OnReplyCallback callback = null;

    public void setOnReplyCallback(OnReplyCallback callback) {
        this.callback = callback;
    }

    public interface OnReplyCallback {
        void onAction(CommentTo comment);
    }
}
