/*
 * Sends form-encoded POST requests to the horoscope API through one shared AsyncHttpClient and
 * turns each JSON reply into listener callbacks. A caller first calls init with a context, a
 * listener, the ApiName to report back and whether progress is shown, then calls one of the
 * request methods; the handler built at that moment captures those settings. For a JSON object
 * reply, its resultcode decides between onSuccessResponse and an error toast plus onError, while
 * any other body or an HTTP failure goes to onFailResponse. A counter lets overlapping progress
 * requests share one dialog.
 */
package leo.daily.horoscopes.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper implements Const {

	@SuppressWarnings("unused")
	private static final String TAG = "HttpRequestHelper";
	/**
	 * Used only after setNeedFileTransfer(true); 1000 * 60 * 3 = 180000 ms.
	 */
	private static final int MAX_TIMEOUT = 1000 * 60 * 3; // 3 minutes

	/**
	 * Created lazily by getInstance and shared by every caller, so the client, handle, listener
	 * and progress state below are common to all of them.
	 */
	private static HttpRequestHelper m_singleTone = null;
	private Context m_context;
	private OnParseResponseListener m_parseResponseListener;

	private AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();
	/**
	 * Holds only the latest request, because each request method overwrites it, so
	 * cancelHttpRequest can stop only the most recent call.
	 */
	private RequestHandle m_requestHandle = null;
	private boolean m_bLoading = false;

	private ProgressDialog m_dlgProgress = null;
	private boolean m_isShowProgres = false;
	private ApiName m_enApi;
	/**
	 * Counts outstanding progress requests; the dialog is dismissed only when hideProgress brings
	 * this back to zero.
	 */
	private int m_nProgressCnt = 0;

	public static HttpRequestHelper getInstance() {
		if (m_singleTone == null)
			m_singleTone = new HttpRequestHelper();

		return m_singleTone;
	}

	/**
	 * Must run before each request, because getResponseHandler copies these fields when the
	 * request is made. It also resets the timeout to 10 seconds, so setNeedFileTransfer(true) has
	 * to follow init.
	 */
	public void init(Context ctx, OnParseResponseListener parseListener, ApiName enApi, boolean isShowProgress) {
		m_context = ctx;
		m_enApi = enApi;
		m_parseResponseListener = parseListener;
		m_isShowProgres = isShowProgress;

		setHttpClientProperty();
		setNeedFileTransfer(false);
	}

	public void setNeedFileTransfer(boolean isFileTransfer) {
		if (isFileTransfer)
			m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
		else
			m_asyncHttpClient.setTimeout(10 * 1000); // set 10 seconds
	}

	private void showProgress(Context ctx, String title, String message) {

		// If a dialog is already up, only the counter grows, so two overlapping calls give one
		// dialog with a count of 2.
		if (m_dlgProgress != null) {
			m_nProgressCnt++;
			return;
		}

		m_dlgProgress = new ProgressDialog(ctx);

		m_dlgProgress.setTitle(title);
		m_dlgProgress.setMessage(message);
		// Back can cancel the dialog but a touch outside cannot; cancelling aborts the latest
		// request through cancelHttpRequest.
		m_dlgProgress.setCancelable(true);
		m_dlgProgress.setCanceledOnTouchOutside(false);
		m_dlgProgress.setIndeterminate(false);

		m_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelHttpRequest();
			}
		});

		m_dlgProgress.show();
		m_nProgressCnt++;
	}

	public void hideProgress() {
		// With a count of 2, the first call leaves 1 and returns; the second reaches 0, dismisses
		// the dialog and clears the reference so the next showProgress builds a new one.
		m_nProgressCnt--;
		if (m_nProgressCnt > 0)
			return;

		if (m_dlgProgress != null && m_dlgProgress.isShowing())
			m_dlgProgress.dismiss();

		m_dlgProgress = null;
	}

	public boolean isProgressShowing() {
		if (m_dlgProgress != null && m_dlgProgress.isShowing())
			return true;
		return false;
	}

	public void cancelHttpRequest() {

		// Passing true lets the library interrupt a request that is already running.
		if (m_requestHandle != null)
			m_requestHandle.cancel(true);

	}

	private void setHttpClientProperty() {

		// At most 10 simultaneous connections on the shared client.
		m_asyncHttpClient.setMaxConnections(10);
		// Allows up to 5 retries per request, 1.5 s apart. Circular redirects are permitted, so a
		// redirect back to an already visited URL is followed rather than rejected.
		m_asyncHttpClient.setMaxRetriesAndTimeout(5, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		m_asyncHttpClient.getHttpClient().getParams()
				.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}

	/**
	 * Returns true only for a connected Wi-Fi, mobile or WiMAX network; any other connected type
	 * gives false, and an exception is logged with false returned.
	 */
	public boolean checkNetworkAvailable(Context ctx) {

		boolean bRetVal = false;

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			final NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected() == true
					&& (info.getType() == ConnectivityManager.TYPE_WIFI
							|| info.getType() == ConnectivityManager.TYPE_MOBILE || info
							.getType() == ConnectivityManager.TYPE_WIMAX)) {
				bRetVal = true;
			}
		} catch (Exception e) {
			Log.d("HttpRequester", e.getMessage());
		}

		return bRetVal;
	}

	private ResponseHandlerInterface getResponseHandler() {

		// Copies the current settings into finals, so a later init for another request cannot
		// change where this response is delivered or how it is labelled.
		final Context context = m_context;
		final OnParseResponseListener parseResponseListener = m_parseResponseListener;
		final ApiName apiName = m_enApi;
		final boolean isShowProgress = m_isShowProgres;

		ResponseHandlerInterface responseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// Hidden here only if progress was requested in init, whereas onFailResponse below
				// hides it on every failure.
				if (isShowProgress)
					hideProgress();

				try {
					// A missing or non-integer resultcode throws JSONException and lands in the
					// catch block below.
					int nRetCode = response.getInt(ApiResParamNm.resultcode
							.value());
					ApiResCode outCode = ApiResCode.intToEnum(nRetCode);

					if (outCode == ApiResCode.success)
						parseResponseListener.onSuccessResponse(apiName, response);
					else {

						// A false return from onError skips both the message lookup and the toast.
						if (!parseResponseListener.onError(outCode))
							return;

						// Stays empty for codes not listed below; those are forwarded to
						// onSuccessResponse and then reach the toast with this empty text.
						String errMsg = "";
						if (outCode == ApiResCode.xml_file_error)
							errMsg = context.getString(R.string.xml_file_error);
						else if (outCode == ApiResCode.db_connect_err)
							errMsg = context.getString(R.string.db_connect_err);
						else if (outCode == ApiResCode.parameter_err)
							errMsg = context.getString(R.string.parameter_err);
						else if (outCode == ApiResCode.db_fetching_err)
                            errMsg = context.getString(R.string.db_fetching_err);
						else if (outCode == ApiResCode.data_validation_err)
                            errMsg = context.getString(R.string.data_validation_err);
						else
							parseResponseListener.onSuccessResponse(apiName, response);

						Toast toast = Toast.makeText(
								context.getApplicationContext(), errMsg,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (JSONException e) {
					// Also reached when onSuccessResponse throws JSONException; the listener then
					// gets onError(data_parse_err), whose return value is ignored here.
					e.printStackTrace();
					Toast toast = Toast.makeText(context.getApplicationContext(), R.string.data_parse_error, Toast.LENGTH_SHORT);
					toast.show();
					parseResponseListener.onError(ApiResCode.data_parse_err);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);

				// A top-level JSON array carries no resultcode, so it is handled like a failed
				// request.
				onFailResponse(null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);

				// A non-JSON text body likewise goes down the failure path.
				onFailResponse(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// Only this failure variant forwards a parsed error body; the others pass null.
				onFailResponse(errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				onFailResponse(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onFailResponse(null);
			}

			public void onFailResponse(JSONObject errRes) {
				// Runs whether or not progress was requested, decrementing the shared counter each
				// time.
				hideProgress();
				Toast toast = Toast.makeText(context.getApplicationContext(),
						R.string.data_fetch_error, Toast.LENGTH_SHORT);
				toast.show();
				parseResponseListener.onFailResponse(apiName, errRes);
			}
		};

		return responseHandler;
	}

	/**
	 * Posts with no form fields; the reply is reported under the ApiName given to init rather than
	 * article_list, so init should be called with the matching name.
	 */
	public void get_article_list() {

		String postUrl = "https://horo-api.example/api/api/" + ApiName.article_list.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, null, getResponseHandler());
	}

	/**
	 * Every request method follows this pattern: build form fields keyed by ApiReqParamNm values,
	 * post to the fixed API base plus the ApiName value, and keep the handle for
	 * cancelHttpRequest.
	 */
	public void get_article_data(String id, int mode) {

		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.article_id.value(), id);
		postParams.put(ApiReqParamNm.comment_mode.value(), mode);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.article_data.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_more_comments(int type, String key) {

		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.comment_type.value(), type);
		postParams.put(ApiReqParamNm.comment_key.value(), key);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.more_comments.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	/**
	 * Sends the same six comment fields as ApiService.postComment, but keyed through ApiReqParamNm
	 * names and posted to ApiName.comment_post.
	 */
	public void post_comment(int type, String key, String name, String date, int rootid, String content) {

		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.comment_type.value(), type);
		postParams.put(ApiReqParamNm.comment_key.value(), key);
		postParams.put(ApiReqParamNm.comment_posted_name.value(), name);
		postParams.put(ApiReqParamNm.comment_date.value(), date);
		postParams.put(ApiReqParamNm.comment_root_id.value(), rootid);
		postParams.put(ApiReqParamNm.comment_content.value(), content);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.comment_post.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_daily_data(int horoType, int categType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.daily_horo_type.value(), horoType);
		postParams.put(ApiReqParamNm.daily_categ_type.value(), categType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.daily_data.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	/**
	 * The argument is sent under the comment_type key.
	 */
	public void get_comments_data(int categType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.comment_type.value(), categType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.apps_comments.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_yearly_horoscope_data(int categType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.yearly_type.value(), categType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.yearly_horoscope.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_year_horoscope_data(int yearType, int yearCategoryType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.year_type.value(), yearType);
		postParams.put(ApiReqParamNm.year_category_type.value(), yearCategoryType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.year_horoscope.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_zodiac_characteristic_data(int zodiacType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.zodiac_type.value(), zodiacType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.zodiac_characteristic.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	public void get_chinese_zodiac_data(int chineseZodiacType) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.chinese_type.value(), chineseZodiacType);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.chinese_zodiac.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	/**
	 * The two sign types go out as separate fields, so swapping the arguments changes the request.
	 */
	public void get_compatibility_data(int man_type, int woman_type) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.man_type.value(), man_type);
		postParams.put(ApiReqParamNm.woman_type.value(), woman_type);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.compatibility.value();
        m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	/**
	 * The zodiac type is sent under the youtube_zodiac_type key.
	 */
	public void get_video_data(int zodiac_type) {
		RequestParams postParams = new RequestParams();
		postParams.put(ApiReqParamNm.youtube_zodiac_type.value(), zodiac_type);

		String postUrl = "https://horo-api.example/api/api/" + ApiName.video_list.value();
		m_requestHandle = m_asyncHttpClient.post(postUrl, postParams, getResponseHandler());
	}

	/**
	 * onSuccessResponse may throw JSONException, which the handler catches and reports as a parse
	 * error; onError returns whether the helper should go on to show its toast; onFailResponse
	 * receives null unless the failed reply was a JSON object.
	 */
	public interface OnParseResponseListener {
		void onSuccessResponse(ApiName enApi, JSONObject response) throws JSONException;
		boolean onError(ApiResCode errCode);
		void onFailResponse(ApiName enApi, JSONObject errRes);
	}
}
