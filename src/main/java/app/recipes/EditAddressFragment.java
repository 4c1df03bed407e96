/*
 * Shows a form for editing one saved address, picked by the "PK" argument, and uses OkHttp to
 * load, update or delete it on the server. When the view is created, loadAddress fetches the
 * address and fills the fields, then calls loadCities. A city selection fires loadAreas, and the
 * city and area spinners are preselected from the names loadAddress stored. The area spinner
 * listener turns the chosen area into areaPk, which saveAddress sends with the other fields as a
 * PUT body. Pin coordinates and the second address line live in static fields, and the back,
 * delete and save-success paths reset them to their defaults.
 */
package app.recipes;

import JavaClasses.ScrollEdgeCheck;
import JavaClasses.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltelio.choithramsnew.R;
import com.soltelio.choithramsnew.SplashActivity;
import com.soltelio.choithramsnew.ViewPager_Activity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hbb20.CountryCodePicker;

import models.AreaItem;
import models.CityItem;
import models.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollEdgeCheck so the host can tell it, through isAtEdge, to leave the screen. The
 * loaded lists and spinner positions are instance fields because the asynchronous callbacks read
 * and write them after the request methods have returned.
 */
public class EditAddressFragment extends Fragment implements ScrollEdgeCheck {

	/**
	 * Set to true just before the location picker opens. The next area-spinner selection then
	 * restores the remembered areaPosition instead of taking the new position, and clears this
	 * flag.
	 */
	public static boolean locationPickerOpen = false;
	ConstraintLayout contentLayout;
	CheckBox billingDefaultCheck, shippingDefaultCheck;
	/**
	 * Pin coordinates as text, where "0.0" means no pin has been chosen yet. loadAddress replaces
	 * only this default with the stored coordinates, and saveAddress sends whatever value is here.
	 * Because the field is static, the value outlives the view.
	 */
	public static String editLatitude = "0.0";
	public static String editLongitude = "0.0";
	/**
	 * Keeps the second address line across a rebuild of the view. If the field already holds text,
	 * loadAddress writes this value back into it, and the exit paths clear it to an empty string.
	 */
	public static String savedLine2;
	/**
	 * These input views are static, so code outside this instance can reach them. Each
	 * onCreateView call reassigns them to the views of the newly inflated layout.
	 */
	public static EditText addressLine1Input, addressLine2Input, phoneInput, notesInput, firstNameInput, lastNameInput;
	TextView backText, officeLabel, homeLabel, otherLabel, pinIdText, deleteText;
	ViewPager_Activity activity;

	private ShimmerFrameLayout loadingShimmer;
	Button checkoutButton;
	ImageView backImage;
	Spinner titleSpinner, citySpinner, areaSpinner;
	SharedPreferences prefs;
	/**
	 * areaPosition is the index of the area accepted so far. It restores the spinner after the
	 * location picker and after a cancelled change. pendingAreaPosition is only ever written.
	 */
	int areaPosition, pendingAreaPosition;
	LinearLayout pinLocationLayout;
	List<AreaItem> areas;
	List<CityItem> cities;
	Toolbar toolbar;
	List<Address> addresses;
	CountryCodePicker countryCodePicker;
	/**
	 * selectedAreaName follows the accepted area. editAreaName is the area name of the loaded
	 * address, and loadAreas uses it to preselect the matching entry.
	 */
	String selectedAreaName, editAreaName;

	/**
	 * The title choices. loadAddress selects the stored title by its exact text, so a stored title
	 * that is not in this list finds no position.
	 */
	String[] titles = new String[]{
			"Mr",
			"Miss",
			"Mrs",
			"Ms",
			"Dr",
	};
	/**
	 * The city name of the loaded address, used by loadCities to preselect the city spinner. It
	 * stays empty until loadAddress succeeds.
	 */
	String editCityName = "";
	/**
	 * Used only when this address's pk equals DeliveryAddressFragment.previousAddress. While
	 * false, the next area selection is taken without a prompt; while true, a further selection
	 * must be confirmed in a dialog.
	 */
	boolean areaChanged = false;
	/**
	 * addressPk comes from the "PK" argument and is the path segment for every request. areaPk
	 * stays empty until an area is selected, and saveAddress refuses to save while it cannot be
	 * parsed as an integer. addressTag is "home", "work" or "other".
	 */
	String addressPk = "", areaPk = "", addressTag = "";
	/**
	 * The dialling prefix placed before the typed number when saving; for example "+971" plus
	 * "501234567" gives "+971501234567". The country picker listener overwrites it.
	 */
	String phoneCode = "+971";

	private boolean validateForm() {
		EditText errorInput = null;
		String errorMasg = "";
		boolean is_valid = true;

		if (firstNameInput.getText().toString().isEmpty()) {
			is_valid = false;
			errorInput = firstNameInput;
			errorMasg = "Enter First Name";
		} else if (lastNameInput.getText().toString().isEmpty()) {
			is_valid = false;
			errorInput = lastNameInput;
			errorMasg = "Enter Last Name";
		} else if (phoneInput.getText().toString().isEmpty() || phoneInput.getText().toString().length() < 9) {
			is_valid = false;
			errorInput = phoneInput;
			errorMasg = "Invalid telephone number.\n Landlines not accepted.";
		} else if (addressLine1Input.getText().toString().isEmpty()) {
			is_valid = false;
			errorInput = addressLine1Input;
			errorMasg = "Enter Line Address 1";
		}

		// errorInput cannot be null here, because every branch that clears is_valid also sets it.
		if (!is_valid) {
			errorInput.setError(errorMasg);
		}
		return is_valid;
	}

	@Override
	public boolean isAtEdge() {
		hideKeyboard();
		editLatitude = "0.0";
		editLongitude = "0.0";
		savedLine2 = "";

		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// pop top screen from back stack
			Log.i("MainActivity", "popping backstack");
			fragmentManager.popBackStack();
		} else {
			// operate normally
			Log.i("MainActivity", "nothing on backstack, calling super");
		}
		return true;
	}
	/**
	 * Sends a DELETE to deleteAddressUrl with addressPk and a slash appended as extra path
	 * segments, so pk 42 gives ".../42/". The overlay and shimmer stay visible until a callback
	 * hides them on the UI thread. On 200, 201 or 204, the pk is removed from both shared default
	 * lists, a success alert is shown and the back stack is popped.
	 */
	public void deleteAddress() throws IOException {
		contentLayout.setVisibility(View.VISIBLE);
		loadingShimmer.startShimmer();
		// Read again here because the interceptor reads the token from prefs when the request
		// runs, not when the client is built.
		prefs = activity.getSharedPreferences("MyPrefsFile", activity.MODE_PRIVATE);
		String url = ApiUrls.deleteAddressUrl;
		HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
		final String separator = "/";
		httpUrl.addPathSegments(addressPk + separator);
		final HttpUrl finalUrl = httpUrl.build();

		OkHttpClient client = new OkHttpClient();
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// The interceptor copies each outgoing request and sets the Authorization header to "Token
		// " followed by the stored TOKEN value, or "0" when none is stored.
		builder.addInterceptor(chain -> {
			// Adds the auth token to every request
			Request request = chain.request();
			Request.Builder newRequest = request.newBuilder();
			newRequest.method(request.method(), request.body());
			newRequest.header("Authorization", "Token " + prefs.getString("TOKEN",
					"0"));
			return chain.proceed(newRequest.build());
		});
		// Does some housekeeping and returns our OkHttpClient
		client = builder.build();
		// Sets the connect timeout to 30 seconds
		builder.connectTimeout(30, TimeUnit.SECONDS);
		// Sets the read timeout to 30 seconds
		builder.readTimeout(30, TimeUnit.SECONDS);
		// Allows the content to be written in 30 seconds
		builder.writeTimeout(30, TimeUnit.SECONDS);
		// This second build is the client that gets used; it has the interceptor and the 30-second
		// timeouts set on the same builder. The client from the earlier build, made before the
		// timeouts were set, is replaced.
		client = builder.build();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		JSONObject jsonObject = new JSONObject();
		RequestBody body = RequestBody.create(JSON, jsonObject.toString());
		Request.Builder httpBuilder = new Request.Builder();
		httpBuilder.url(finalUrl);
		// The DELETE carries no body; only the Accept and Content-Type headers are set.
		httpBuilder.delete();
		httpBuilder.header("Accept", "application/json");
		httpBuilder.header("Content-Type", "application/json");
		Request request1 = httpBuilder.build();
		client.newCall(request1).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on the OkHttp worker thread. Every view change below is posted
				// to the UI thread with runOnUiThread.
				String jsonData = response.body().string();
				final View contextView = activity.findViewById(android.R.id.content);
				// Any other status, including 4xx and 5xx, goes to the else branch and shows a
				// generic alert.
				if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentLayout.setVisibility(View.GONE);
							loadingShimmer.stopShimmer();
						}
					});

					// Runs on the worker thread, outside the posted runnables. It drops the
					// deleted pk from both the shipping and the billing lists held by
					// SplashActivity.sharedInstance.
					SplashActivity.sharedInstance.deleteShippingAddress(addressPk);
					SplashActivity.sharedInstance.deleteBillingAddress(addressPk);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Animation bottomUp = AnimationUtils.loadAnimation(activity,
									R.anim.slide_up);
							ViewPager_Activity.alertLayout.startAnimation(bottomUp);
							ViewPager_Activity.alertSubText.setText("Address has been removed");
							ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
							// After 2000 ms the alert slides down only if it is still visible, so
							// an alert that another path already hid is not animated out again.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
										Animation bottomDown = AnimationUtils.loadAnimation(activity,
												R.anim.slide_down);
										ViewPager_Activity.alertLayout.startAnimation(bottomDown);
										ViewPager_Activity.alertLayout.setVisibility(View.GONE);
									}
								}
							}, 2000);
						}
					});


					// After a successful delete, returns to the previous screen if the back stack
					// has an entry.
					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager.getBackStackEntryCount() > 0) {
						// pop top screen from back stack
						Log.i("MainActivity", "popping backstack");
						fragmentManager.popBackStack();
					} else {
						// operate normally
						Log.i("MainActivity", "nothing on backstack, calling super");
					}
				} else {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentLayout.setVisibility(View.GONE);
							loadingShimmer.stopShimmer();
						}
					});
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Animation bottomUp = AnimationUtils.loadAnimation(activity,
									R.anim.slide_up);
							ViewPager_Activity.alertLayout.startAnimation(bottomUp);
							ViewPager_Activity.alertSubText.setText("Something went wrong!");
							ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
										Animation bottomDown = AnimationUtils.loadAnimation(activity,
												R.anim.slide_down);
										ViewPager_Activity.alertLayout.startAnimation(bottomDown);
										ViewPager_Activity.alertLayout.setVisibility(View.GONE);
									}
								}
							}, 2000);
						}
					});
				}

			}

			@Override
			public void onFailure(final Call call, IOException e) {
				// error
				final String error = String.valueOf(e.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						loadingShimmer.stopShimmer();
					}
				});
				Log.w("failure Response", error);
				final View contextView = activity.findViewById(android.R.id.content);
				String connectionError = error;
				// Only an exact match of this whole host-resolution message is replaced with a
				// connection hint. Any other failure is shown as the raw exception text.
				if (connectionError.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
					connectionError = "Check your internet connection";
				}
				final String finalError = connectionError;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation bottomUp = AnimationUtils.loadAnimation(activity,
								R.anim.slide_up);
						ViewPager_Activity.alertLayout.startAnimation(bottomUp);
						ViewPager_Activity.alertSubText.setText(finalError);
						ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
									Animation bottomDown = AnimationUtils.loadAnimation(activity,
											R.anim.slide_down);
									ViewPager_Activity.alertLayout.startAnimation(bottomDown);
									ViewPager_Activity.alertLayout.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});
			}
		});



	}
	/**
	 * Fetches the areas of one city from areasUrl, with cityPk and a slash appended, and fills the
	 * area spinner on the UI thread. The city spinner listener triggers it, so it runs after every
	 * city selection, including the preselection that loadCities makes.
	 */
	public void loadAreas(String cityPk) throws IOException {
		prefs = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
		String url = ApiUrls.areasUrl;
		HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
		final String separator = "/";
		httpUrl.addPathSegments(cityPk + separator);
		final HttpUrl finalUrl = httpUrl.build();
		OkHttpClient client = null;

		client = new OkHttpClient();


		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(chain -> {
			// Adds the auth token to every request
			Request request = chain.request();
			Request.Builder newRequest = request.newBuilder();
			newRequest.method(request.method(), request.body());
			newRequest.header("Authorization", "Token " + prefs.getString("TOKEN",
					"0"));
			return chain.proceed(newRequest.build());
		});
		// Does some housekeeping and returns our OkHttpClient
		client = builder.build();
		// Sets the connect timeout to 30 seconds
		builder.connectTimeout(30, TimeUnit.SECONDS);
		// Sets the read timeout to 30 seconds
		builder.readTimeout(30, TimeUnit.SECONDS);
		// Allows the content to be written in 30 seconds
		builder.writeTimeout(30, TimeUnit.SECONDS);

		client = builder.build();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		Request.Builder httpBuilder = new Request.Builder();
		// Set the URL to our built URl from above
		httpBuilder.url(finalUrl);
		httpBuilder.header("Accept", "application/json");
		httpBuilder.header("Content-Type", "application/json");
		// Add our asynchronous callback to the client.
		// Add therequestand the callback to the request queue

		client.newCall(httpBuilder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// error
				final String error = String.valueOf(e.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						loadingShimmer.stopShimmer();
					}
				});
				Log.w("failure Response", error);
				final View contextView = activity.findViewById(android.R.id.content);
				String connectionError = error;
				if (connectionError.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
					connectionError = "Check your internet connection";
				}
				final String finalError = connectionError;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation bottomUp = AnimationUtils.loadAnimation(activity,
								R.anim.slide_up);
						ViewPager_Activity.alertLayout.startAnimation(bottomUp);
						ViewPager_Activity.alertSubText.setText(finalError);
						ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
									Animation bottomDown = AnimationUtils.loadAnimation(activity,
											R.anim.slide_down);
									ViewPager_Activity.alertLayout.startAnimation(bottomDown);
									ViewPager_Activity.alertLayout.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});


			}
			// Only 200 and 201 are handled. Any other status leaves the area spinner as it was and
			// shows no alert.
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonData = null;

				try {
					jsonData = response.body().string();
					if (response.code() == 200 || response.code() == 201) {

						// Expects a JSON array of objects that each have name and pk. If one lacks
						// either key, the JSONException is logged, areas keeps only the entries
						// parsed so far, and the spinner is not refilled.
						JSONArray array = new JSONArray(jsonData);
						areas = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject1 = array.getJSONObject(i);
							final AreaItem areaItem = new AreaItem();
							areaItem.setName(jsonObject1.getString("name"));
							areaItem.setPk(jsonObject1.getString("pk"));


							areas.add(areaItem);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {


								contentLayout.setVisibility(View.GONE);
								loadingShimmer.stopShimmer();
								// Names are copied in list order, so spinner position i matches
								// areas.get(i). The area listener relies on this to pick a pk.
								String[] areasList = new String[areas.size()];
								for (int i = 0; i < areas.size(); i++) {
									areasList[i] = areas.get(i).getName();
								}

								// editAreaName was set by loadAddress. getPosition returns the
								// index of the first equal entry, or -1 when the name is not in
								// the list.
								String myString = editAreaName;
								ArrayAdapter<String> myAdapter =
										new ArrayAdapter<>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												areasList
										);
								myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// The selection made on this adapter reaches the area listener,
								// which turns it into areaPk and areaPosition.
								areaSpinner.setAdapter(myAdapter);

								if (myString != null) {
									int spinnerPosition = myAdapter.getPosition(myString);
									areaSpinner.setSelection(spinnerPosition);
								}

							}
						});


					}
				} catch (JSONException e) {
					Log.e("", "error in getting response get request with query string okhttp");
				}

			}
		});


	}
	/**
	 * Fetches every city from citiesUrl, keeps each name and pk in cities, fills the city spinner
	 * and preselects editCityName. It is called only at the end of loadAddress's UI update, after
	 * editCityName has been set.
	 */
	public void loadCities() throws IOException {
		prefs = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
		String url = ApiUrls.citiesUrl;
		// No path segment is added; the base URL is used as it is.
		HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
		final HttpUrl finalUrl = httpUrl.build();
		OkHttpClient client = null;

		client = new OkHttpClient();


		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(chain -> {
			// Adds the auth token to every request
			Request request = chain.request();
			Request.Builder newRequest = request.newBuilder();
			newRequest.method(request.method(), request.body());
			newRequest.header("Authorization", "Token " + prefs.getString("TOKEN",
					"0"));
			return chain.proceed(newRequest.build());
		});
		// Does some housekeeping and returns our OkHttpClient
		client = builder.build();
		// Sets the connect timeout to 30 seconds
		builder.connectTimeout(30, TimeUnit.SECONDS);
		// Sets the read timeout to 30 seconds
		builder.readTimeout(30, TimeUnit.SECONDS);
		// Allows the content to be written in 30 seconds
		builder.writeTimeout(30, TimeUnit.SECONDS);

		client = builder.build();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		Request.Builder httpBuilder = new Request.Builder();
		// Set the URL to our built URl from above
		httpBuilder.url(finalUrl);
		httpBuilder.header("Accept", "application/json");
		httpBuilder.header("Content-Type", "application/json");
		// Add our asynchronous callback to the client.
		// Add therequestand the callback to the request queue

		client.newCall(httpBuilder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// error
				final String error = String.valueOf(e.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						loadingShimmer.stopShimmer();
					}
				});
				Log.w("failure Response", error);
				final View contextView = activity.findViewById(android.R.id.content);
				String connectionError = error;
				if (connectionError.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
					connectionError = "Check your internet connection";
				}
				final String finalError = connectionError;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation bottomUp = AnimationUtils.loadAnimation(activity,
								R.anim.slide_up);
						ViewPager_Activity.alertLayout.startAnimation(bottomUp);
						ViewPager_Activity.alertSubText.setText(finalError);
						ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
									Animation bottomDown = AnimationUtils.loadAnimation(activity,
											R.anim.slide_down);
									ViewPager_Activity.alertLayout.startAnimation(bottomDown);
									ViewPager_Activity.alertLayout.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});


			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonData = null;

				try {
					jsonData = response.body().string();
					// Any other status leaves the city spinner unfilled, so no city selection
					// happens and loadAreas is not reached.
					if (response.code() == 200 || response.code() == 201) {

						JSONArray array = new JSONArray(jsonData);
						cities = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject1 = array.getJSONObject(i);
							final CityItem cityItem = new CityItem();
							cityItem.setName(jsonObject1.getString("name"));
							cityItem.setPk(jsonObject1.getString("pk"));
							cities.add(cityItem);
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {



								// Spinner positions match the indexes in cities, which the city
								// listener uses to pick the pk passed to loadAreas.
								String[] cityList = new String[cities.size()];
								for (int i = 0; i < cities.size(); i++) {
									cityList[i] = cities.get(i).getName();
								}

								String myCityString = editCityName;

								ArrayAdapter<String> myAdapter =
										new ArrayAdapter<String>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												cityList
										);
								myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								citySpinner.setAdapter(myAdapter);

								if (myCityString != null) {
									int spinnerPosition = myAdapter.getPosition(myCityString);
									citySpinner.setSelection(spinnerPosition);
								}


							}
						});


					}
				} catch (JSONException e) {
					Log.e("", "error in getting response get request with query string okhttp");
				}

			}
		});


	}
	/**
	 * Fetches one address from addressUrl, with the pk and a slash appended, while the shimmer
	 * runs, then fills the form on the UI thread. It also records the city and area names for
	 * later preselection and refreshes the shared default billing and shipping entries. Its final
	 * step starts loadCities, which in turn leads to loadAreas.
	 */
	public void loadAddress(String addressPk ) throws IOException {
		contentLayout.setVisibility(View.VISIBLE);
		loadingShimmer.startShimmer();
		prefs = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
		String url = ApiUrls.addressUrl;
		HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
		final String separator = "/";
		httpUrl.addPathSegments(addressPk + separator);
		final HttpUrl finalUrl = httpUrl.build();
		OkHttpClient client = null;

		client = new OkHttpClient();


		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(chain -> {
			// Adds the auth token to every request
			Request request = chain.request();
			Request.Builder newRequest = request.newBuilder();
			newRequest.method(request.method(), request.body());
			newRequest.header("Authorization", "Token " + prefs.getString("TOKEN",
					"0"));
			return chain.proceed(newRequest.build());
		});
		// Does some housekeeping and returns our OkHttpClient
		client = builder.build();
		// Sets the connect timeout to 30 seconds
		builder.connectTimeout(30, TimeUnit.SECONDS);
		// Sets the read timeout to 30 seconds
		builder.readTimeout(30, TimeUnit.SECONDS);
		// Allows the content to be written in 30 seconds
		builder.writeTimeout(30, TimeUnit.SECONDS);

		client = builder.build();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		Request.Builder httpBuilder = new Request.Builder();
		// Set the URL to our built URl from above
		httpBuilder.url(finalUrl);
		httpBuilder.header("Accept", "application/json");
		httpBuilder.header("Content-Type", "application/json");
		// Add our asynchronous callback to the client.
		// Add therequestand the callback to the request queue

		client.newCall(httpBuilder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// error
				final String error = String.valueOf(e.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						loadingShimmer.stopShimmer();
					}
				});
				Log.w("failure Response", error);
				final View contextView = activity.findViewById(android.R.id.content);
				String connectionError = error;
				if (connectionError.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
					connectionError = "Check your internet connection";
				}
				final String finalError = connectionError;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation bottomUp = AnimationUtils.loadAnimation(activity,
								R.anim.slide_up);
						ViewPager_Activity.alertLayout.startAnimation(bottomUp);
						ViewPager_Activity.alertSubText.setText(finalError);
						ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
									Animation bottomDown = AnimationUtils.loadAnimation(activity,
											R.anim.slide_down);
									ViewPager_Activity.alertLayout.startAnimation(bottomDown);
									ViewPager_Activity.alertLayout.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});


			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonData = null;

				try {
					jsonData = response.body().string();
					// A status other than 200 or 201, and any JSON error, both go through
					// showError, which also hides the shimmer.
					if (response.code() == 200 || response.code() == 201) {


						JSONObject jsonObject1 = new JSONObject(jsonData);
						addresses = new ArrayList<>();
						// The loop runs exactly once and wraps the single object returned for this
						// pk.
						for (int i = 0; i < 1; i++) {
							final Address addressesItem = new Address();
							addressesItem.setPk(jsonObject1.getString("pk"));
							addressesItem.setCountry(jsonObject1.getString("country"));
							addressesItem.setArea(jsonObject1.getJSONObject("area").getString("name"));
							// City and area names come from the nested area and area.city objects.
							// A missing nested key aborts the whole fill through the JSONException
							// branch.
							editCityName = jsonObject1.getJSONObject("area").getJSONObject("city").getString("name");
							editAreaName = jsonObject1.getJSONObject("area").getString("name");
							addressesItem.setCity(jsonObject1.getJSONObject("area").getJSONObject("city").getString("name"));
							// The default flags are read as text, so a JSON boolean true becomes
							// "true", and the comparisons below match on that text.
							addressesItem.setDefaultForBilling(jsonObject1.getString("is_default_for_billing"));
							addressesItem.setDefaultForShipping(jsonObject1.getString("is_default_for_shipping"));
							addressesItem.setTitle(jsonObject1.getString("title"));
							addressesItem.setFirstName(jsonObject1.getString("first_name"));
							addressesItem.setLastName(jsonObject1.getString("last_name"));
							addressesItem.setLine1(jsonObject1.getString("line1"));
							addressesItem.setLine2(jsonObject1.getString("line2"));
							addressesItem.setLine3(jsonObject1.getString("line3"));
							addressesItem.setLine4(jsonObject1.getString("line4"));
							addressesItem.setPhoneNumber(jsonObject1.getString("phone_number"));
							addressesItem.setNotes(jsonObject1.getString("notes"));
							// A JSON null latitude reads back as the text "null" and is stored as
							// "0". The UI code below treats "0" as no stored pin.
							if (jsonObject1.getString("latitude").equals("null")) {
								addressesItem.setLatitude("0");
							} else {
								addressesItem.setLatitude(jsonObject1.getString("latitude"));
							}
							if (jsonObject1.getString("longitude").equals("null")) {
								addressesItem.setLongitude("0");
							} else {
								addressesItem.setLongitude(jsonObject1.getString("longitude"));
							}
							addressesItem.setTag(jsonObject1.getString("tag"));

							addresses.add(addressesItem);
							// When the server marks this address as the billing default, the
							// shared billing list is cleared and this address is added to it. The
							// shipping flag is handled the same way just below.
							if (jsonObject1.getString("is_default_for_billing").equals("true")) {

								SplashActivity.sharedInstance.clearBillingAddress();
								SplashActivity.sharedInstance.addBillingAddress(addressesItem);

							}
							if (jsonObject1.getString("is_default_for_shipping").equals("true")) {

								SplashActivity.sharedInstance.clearShippingAddress();
								SplashActivity.sharedInstance.addShippingAddress(addressesItem);

							} 
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// A pin already in the static field, meaning anything other than
								// the "0.0" default, takes priority over the stored one. For
								// example, returning from the picker with "25.2" keeps "25.2", and
								// a stored "0" leaves the default in place.
								if (editLatitude.equals("0.0")) {
									if (addresses.get(0).getLatitude().equals("0")) {
										editLatitude = "0.0";
									} else {
										editLatitude = addresses.get(0).getLatitude();
									}

								}
								if (editLongitude.equals("0.0")) {
									if (addresses.get(0).getLongitude().equals("0")) {
										editLongitude = "0.0";
									} else {
										editLongitude = addresses.get(0).getLongitude();
									}

								}

								addressLine1Input.setText(addresses.get(0).getLine1());
								firstNameInput.setText(addresses.get(0).getFirstName());
								lastNameInput.setText(addresses.get(0).getLastName());

								if(addressLine2Input.getText().toString().equals("")) {
									addressLine2Input.setText(addresses.get(0).getLine2());
									savedLine2 = addresses.get(0).getLine2();
								}
								else
								{
									addressLine2Input.setText(savedLine2);
								}

								if ( !addressLine2Input.getText().toString().isEmpty()) {
									pinIdText.setText(addressLine2Input.getText().toString());
								}

								if (addresses.get(0).getDefaultForBilling().equals("true")) {
									billingDefaultCheck.setChecked(true);
								} else {
									billingDefaultCheck.setChecked(false);
								}
								if (addresses.get(0).getDefaultForShipping().equals("true")) {
									shippingDefaultCheck.setChecked(true);
								} else {
									shippingDefaultCheck.setChecked(false);
								}
								// Any tag other than "home" or "work", including an empty one,
								// selects "other". The highlighting matches what the three label
								// click listeners do.
								if(addresses.get(0).getTag().equals("home")){
									addressTag = "home";
									homeLabel.setBackgroundResource(R.drawable.editboxgreens);
									homeLabel.setTextColor(Color.parseColor("#ffffff"));
									officeLabel.setBackgroundResource(R.drawable.editbox3);
									officeLabel.setTextColor(Color.parseColor("#000000"));
									otherLabel.setBackgroundResource(R.drawable.editbox3);
									otherLabel.setTextColor(Color.parseColor("#000000"));
								}
								else if(addresses.get(0).getTag().equals("work")){
									addressTag = "work";
									homeLabel.setBackgroundResource(R.drawable.editbox3);
									homeLabel.setTextColor(Color.parseColor("#000000"));
									officeLabel.setBackgroundResource(R.drawable.editboxgreens);
									officeLabel.setTextColor(Color.parseColor("#ffffff"));
									otherLabel.setBackgroundResource(R.drawable.editbox3);
									otherLabel.setTextColor(Color.parseColor("#000000"));
								}
								else{
									addressTag = "other";
									otherLabel.setBackgroundResource(R.drawable.editboxgreens);
									otherLabel.setTextColor(Color.parseColor("#ffffff"));
									officeLabel.setBackgroundResource(R.drawable.editbox3);
									officeLabel.setTextColor(Color.parseColor("#000000"));
									homeLabel.setBackgroundResource(R.drawable.editbox3);
									homeLabel.setTextColor(Color.parseColor("#000000"));
								}

								// Parses the stored number with "CH" as the default region, which
								// only applies to numbers without a leading plus. "+971501234567"
								// gives national number 501234567 and country code 971 for the
								// picker. If parsing fails, the phone field and the picker are
								// left unchanged.
								String phoneNo = addresses.get(0).getPhoneNumber();
								PhoneNumberUtil numberInstance = PhoneNumberUtil.createInstance(activity);
								try {

									Phonenumber.PhoneNumber swissNumberProto = numberInstance.parse(phoneNo, "CH");
									phoneInput.setText(swissNumberProto.getNationalNumber() + "");
									countryCodePicker.setCountryForPhoneCode(swissNumberProto.getCountryCode());

								} catch (NumberParseException e) {

								System.err.println("NumberParseException was thrown: " + e.toString());
							}
								notesInput.setText(addresses.get(0).getNotes());
								String myTitleString = addresses.get(0).getTitle();

								ArrayAdapter<String> myTitleAdapter =
										new ArrayAdapter<>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												titles
										);
								myTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								titleSpinner.setAdapter(myTitleAdapter);

								// getPosition compares with equals, so the stored title must match
								// one of the titles entries exactly.
								if (myTitleString != null) {
									int spinnerPosition = myTitleAdapter.getPosition(myTitleString);
									titleSpinner.setSelection(spinnerPosition);
								}

								// Cities are loaded only now, after editCityName has been set, so
								// that loadCities can preselect it.
								try {
									loadCities();
								} catch (IOException e) {
									Log.e("", "error in getting response get request with query string okhttp");
								}

							}
						});

					} else {
						showError("Something went wrong!");
					}
				} catch (JSONException e) {
					Log.e("", "error in getting response get request with query string okhttp");
					showError("Something went wrong!");
				}

			}
		});


	}
	/**
	 * Hides the shimmer and shows the message in the shared alert for two seconds. It posts to the
	 * UI thread itself, so callbacks on the OkHttp thread can call it directly.
	 */
	private void showError(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLayout.setVisibility(View.GONE);
				loadingShimmer.stopShimmer();
				Animation bottomUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
				ViewPager_Activity.alertLayout.startAnimation(bottomUp);
				ViewPager_Activity.alertSubText.setText(message);
				ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
							Animation bottomDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
							ViewPager_Activity.alertLayout.startAnimation(bottomDown);
							ViewPager_Activity.alertLayout.setVisibility(View.GONE);
						}
					}
				}, 2000);
			}
		});
	}
	/**
	 * Returns early when no view has focus, because there is then no window token to close the
	 * keyboard against.
	 */
	void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// check if no view has focus:
		View v = getActivity().getCurrentFocus();
		if (v == null)
			return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Sets a country listener on the picker, replacing the one that onCreateView installs; it does
	 * the same work. Each selection updates phoneCode with the plus sign, for example "+971".
	 */
	public void onCountryPickerClick(View v) {
		countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override
			public void onCountrySelected() {
				phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().invalidateOptionsMenu();
		// Opting into the options menu is what lets onOptionsItemSelected receive the toolbar's
		// home item.
		setHasOptionsMenu(true);


	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Needs a "PK" string argument and a ViewPager_Activity host, because the getArguments call
	 * and the cast below depend on both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so no layout params from the container are
		// applied to the root.
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.edit_address_fragment, null, false);
		loadingShimmer =rootView.findViewById(R.id.shimmer_view_container);
		contentLayout =rootView.findViewById(R.id.constraintlayout);

		activity = (ViewPager_Activity) getActivity();
		addressLine1Input=rootView.findViewById(R.id.addresslineone);
		firstNameInput=rootView.findViewById(R.id.firstname);
		notesInput=rootView.findViewById(R.id.notes);
		lastNameInput=rootView.findViewById(R.id.lastname);
		addressLine2Input=rootView.findViewById(R.id.addresslinetwo);
		 areaSpinner=rootView.findViewById(R.id.area);
		 citySpinner=rootView.findViewById(R.id.city);
		billingDefaultCheck=rootView.findViewById(R.id.dft_for_billing);
		shippingDefaultCheck=rootView.findViewById(R.id.dft_for_shipping);
		phoneInput=rootView.findViewById(R.id.phone);
		backImage=rootView.findViewById(R.id.img_back);
		pinLocationLayout=rootView.findViewById(R.id.pinloc);
		homeLabel=rootView.findViewById(R.id.home);
		officeLabel=rootView.findViewById(R.id.office);
		otherLabel=rootView.findViewById(R.id.other);
		toolbar= (Toolbar) rootView.findViewById(R.id.toolbar);
		checkoutButton= (Button) rootView.findViewById(R.id.txt_checkout);
		titleSpinner= (Spinner) rootView.findViewById(R.id.spinner);
		deleteText=rootView.findViewById(R.id.delete);
		// This title adapter is set further down. loadAddress later replaces it with an equivalent
		// one and selects the stored title.
		ArrayAdapter<String> myAdapter =

				new ArrayAdapter<String>(
						activity,
						android.R.layout.simple_spinner_item,
						titles
				);
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A drag anywhere on the root hides the keyboard. Returning true consumes every touch that
		// reaches the root view.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					hideKeyboard();
				}
				return true;
			}
		});

		addressPk = getArguments().getString("PK");
		pinIdText=rootView.findViewById(R.id.pinid);

		countryCodePicker=rootView.findViewById(R.id.ccp);

		countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override
			public void onCountrySelected() {
				phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();

			}
		});


		// Opens the location picker in place of this screen and passes the current coordinates as
		// editlat and editlon, with an empty PK. The back stack entry lets the picker return here,
		// where the area listener sees locationPickerOpen and restores areaPosition.
		pinLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationPickerOpen = true;
				Fragment fragment_two = new NewLocationFragment();
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.frame_container, fragment_two, "NewLocationFromDelivery");
				// Use a Bundle to pass the data
				Bundle bundle = new Bundle();
				String pkValue = "";

				bundle.putString("PK", pkValue);
				bundle.putString("editlat", editLatitude);
				bundle.putString("editlon", editLongitude);
				fragment_two.setArguments(bundle);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

				// Resetting areaChanged lets the first ordinary area selection for the delivery
				// address, after the return, go through again without the confirmation dialog.
				areaChanged = false;
			}
		});

		// Each tag label sets addressTag and shows itself with the green background and white
		// text, while the other two go back to the plain box with black text. saveAddress sends
		// addressTag unchanged.
		otherLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressTag = "other";
				otherLabel.setBackgroundResource(R.drawable.editboxgreens);
				otherLabel.setTextColor(Color.parseColor("#ffffff"));
				officeLabel.setBackgroundResource(R.drawable.editbox3);
				officeLabel.setTextColor(Color.parseColor("#000000"));
				homeLabel.setBackgroundResource(R.drawable.editbox3);
				homeLabel.setTextColor(Color.parseColor("#000000"));


			}
		});
		homeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addressTag = "home";
				homeLabel.setBackgroundResource(R.drawable.editboxgreens);
				homeLabel.setTextColor(Color.parseColor("#ffffff"));
				officeLabel.setBackgroundResource(R.drawable.editbox3);
				officeLabel.setTextColor(Color.parseColor("#000000"));
				otherLabel.setBackgroundResource(R.drawable.editbox3);
				otherLabel.setTextColor(Color.parseColor("#000000"));
			}
		});
		officeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				addressTag = "work";
				homeLabel.setBackgroundResource(R.drawable.editbox3);
				officeLabel.setBackgroundResource(R.drawable.editboxgreens);
				officeLabel.setTextColor(Color.parseColor("#ffffff"));
				homeLabel.setTextColor(Color.parseColor("#000000"));
				otherLabel.setBackgroundResource(R.drawable.editbox3);
				otherLabel.setTextColor(Color.parseColor("#000000"));
			}
		});
	   backText=rootView.findViewById(R.id.backtext);

		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				editLatitude = "0.0";
				editLongitude = "0.0";
				savedLine2 = "";

				FragmentManager fragmentManager = getFragmentManager();
				if (fragmentManager.getBackStackEntryCount() > 0) {
					// pop top screen from back stack
					Log.i("ViewPager_Activity", "popping backstack");
					fragmentManager.popBackStack();
				} else {
					// operate normally
					Log.i("ViewPager_Activity", "nothing on backstack, calling super");
				}
			}
		});
		titleSpinner.setAdapter(myAdapter);

		// Loading starts only when a connection is reported. Otherwise the form stays empty apart
		// from the default titles, and an alert is shown.
		if (isNetworkAvailable()) {

			try {
				loadAddress(addressPk);
			} catch (IOException e) {
				Log.e("", "error in getting response get request with query string okhttp");
			}
		} else {
			// This code already runs on the UI thread, so runOnUiThread executes the runnable
			// immediately.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {


					Animation bottomUp = AnimationUtils.loadAnimation(activity,
							R.anim.slide_up);
					ViewPager_Activity.alertLayout.startAnimation(bottomUp);
					ViewPager_Activity.alertSubText.setText("No internet connection");
					ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
								Animation bottomDown = AnimationUtils.loadAnimation(activity,
										R.anim.slide_down);
								ViewPager_Activity.alertLayout.startAnimation(bottomDown);
								ViewPager_Activity.alertLayout.setVisibility(View.GONE);
							}
						}
					}, 2000);
				}
			});

		}
		// Each city selection loads the areas of that city. cities and the spinner share indexes,
		// so position selects the right pk.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if (isNetworkAvailable()) {

					try {
						loadAreas(cities.get(position).getPk());
					} catch (IOException e) {
						Log.e("", "error in getting response get request with query string okhttp");
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {


							Animation bottomUp = AnimationUtils.loadAnimation(activity,
									R.anim.slide_up);
							ViewPager_Activity.alertLayout.startAnimation(bottomUp);
							ViewPager_Activity.alertSubText.setText("No internet connection");
							ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
										Animation bottomDown = AnimationUtils.loadAnimation(activity,
												R.anim.slide_down);
										ViewPager_Activity.alertLayout.startAnimation(bottomDown);
										ViewPager_Activity.alertLayout.setVisibility(View.GONE);
									}
								}
							}, 2000);
						}
					});

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		// Turns an area selection into areaPk. After the location picker, the remembered position
		// is restored. For the current delivery address, whose pk equals
		// DeliveryAddressFragment.previousAddress, the first selection is taken quietly and later
		// ones need confirmation. Any other address takes the selection directly.
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override

			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The setSelection call below may fire this listener again. By then the flag is
				// cleared, so that call follows the ordinary branches.
				if (locationPickerOpen) {
					areaSpinner.setSelection(areaPosition);
					locationPickerOpen = false;
					areaPk = areas.get(areaPosition).getPk();
					selectedAreaName = areas.get(areaPosition).getName();
				}
				else if (DeliveryAddressFragment.previousAddress.equals(addressPk)) {
					// The first selection after loading or after the picker is accepted without a
					// dialog. areaChanged is then set so that the next selection is confirmed.
					if (!areaChanged) {
						areaPk = areas.get(position).getPk();
						areaPosition = position;
						selectedAreaName = areas.get(position).getName();
						areaChanged = true;
					} else if (DeliveryAddressFragment.previousAddress.equals(addressPk)) {
						// Changing the area of the delivery address needs confirmation
						final BottomSheetDialog dialog = new BottomSheetDialog(activity);
						// The dialog cannot be closed by an outside touch or by cancelling; the
						// user must choose either cancel or proceed.
						dialog.setContentView(R.layout.changeaddressdailog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
						TextView proceed = (TextView) dialog.findViewById(R.id.proceed);
						TextView sub = (TextView) dialog.findViewById(R.id.sub);
						sub.setText(Html.fromHtml("When changing your delivery address you may be changing the Marketline store that will deliver your items. Some items may be removed as a result."));
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Cancelling puts the spinner back on the accepted position, and
								// areaPk keeps its old value.
								dialog.dismiss();
								areaChanged = false;
								areaSpinner.setSelection(areaPosition);
							}
						});
						proceed.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// Proceeding without a connection shows an alert and leaves
								// areaPk, areaPosition and areaChanged as they were, while the
								// spinner still shows the new entry.
								if (isNetworkAvailable()) {
									areaPk = areas.get(position).getPk();
									areaChanged = false;
									areaPosition = position;
								} else {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {


											Animation bottomUp = AnimationUtils.loadAnimation(activity,
													R.anim.slide_up);
											ViewPager_Activity.alertLayout.startAnimation(bottomUp);
											ViewPager_Activity.alertSubText.setText("No internet connection");
											ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
											new Handler().postDelayed(new Runnable() {
												public void run() {
													if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
														Animation bottomDown = AnimationUtils.loadAnimation(activity,
																R.anim.slide_down);
														ViewPager_Activity.alertLayout.startAnimation(bottomDown);
														ViewPager_Activity.alertLayout.setVisibility(View.GONE);
													}
												}
											}, 2000);
										}
									});

								}


							}
						});
						dialog.show();
					}

				} else {
					// For other addresses, every selection is accepted at once, and areaPosition
					// and pendingAreaPosition are both updated.
					areaPk = areas.get(position).getPk();
					pendingAreaPosition = position;
					selectedAreaName = areas.get(position).getName();
					areaPosition = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				editLatitude = "0.0";
				editLongitude = "0.0";
				savedLine2 = "";
				if (isNetworkAvailable()) {

					try {
						deleteAddress();
					} catch (IOException e) {
						Log.e("", "error in getting response get request with query string okhttp");
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {


							Animation bottomUp = AnimationUtils.loadAnimation(activity,
									R.anim.slide_up);
							ViewPager_Activity.alertLayout.startAnimation(bottomUp);
							ViewPager_Activity.alertSubText.setText("No internet connection");
							ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
										Animation bottomDown = AnimationUtils.loadAnimation(activity,
												R.anim.slide_down);
										ViewPager_Activity.alertLayout.startAnimation(bottomDown);
										ViewPager_Activity.alertLayout.setVisibility(View.GONE);
									}
								}
							}, 2000);
						}
					});

				}
			}
		});

		 backImage.setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View view) {
		 		hideKeyboard();
		 		editLatitude = "0.0";
		 		editLongitude = "0.0";
		 		savedLine2 = "";
		 		FragmentManager fragmentManager = getFragmentManager();
		 		if (fragmentManager.getBackStackEntryCount() > 0) {
		 			// pop top screen from back stack
		 			Log.i("MainActivity", "popping backstack");
		 			fragmentManager.popBackStack();
		 		} else {
		 			// operate normally
		 			Log.i("MainActivity", "nothing on backstack, calling super");
		 		}
		 	}
		 });

		// Saves only after validateForm passes and a connection is reported. The area check
		// happens later, inside saveAddress.
		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				if (validateForm()) {
					if (activity.getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
					}


					if (isNetworkAvailable()) {

						try {
							saveAddress();
						} catch (IOException e) {
							Log.e("", "error in getting response get request with query string okhttp");
						}
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {


								Animation bottomUp = AnimationUtils.loadAnimation(activity,
										R.anim.slide_up);
								ViewPager_Activity.alertLayout.startAnimation(bottomUp);
								ViewPager_Activity.alertSubText.setText("No internet connection");
								ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
											Animation bottomDown = AnimationUtils.loadAnimation(activity,
													R.anim.slide_down);
											ViewPager_Activity.alertLayout.startAnimation(bottomDown);
											ViewPager_Activity.alertLayout.setVisibility(View.GONE);
										}
									}
								}, 2000);
							}
						});
					}
				}

			}
		});
		// Installs the layout's toolbar as the host activity's action bar.
		activity.setSupportActionBar(toolbar);

		phoneInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});

		return rootView;

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// respond to menu item selection
		switch (item.getItemId()) {

			// The toolbar home button returns to the previous screen. Like the back text and
			// image, it clears the shared pin and line 2 state first.
			case android.R.id.home:
				editLatitude = "0.0";
				editLongitude = "0.0";
				savedLine2 = "";
				FragmentManager fragmentManager = getFragmentManager();
				if (fragmentManager.getBackStackEntryCount() > 0) {
					// pop top screen from back stack
					Log.i("MainActivity", "popping backstack");
					fragmentManager.popBackStack();
				} else {
					// operate normally
					Log.i("MainActivity", "nothing on backstack, calling super");
				}
				return true;
			default:
				return false;
		}
	}
	/**
	 * Checks Wi-Fi, then mobile, then the active network, and returns true for the first one that
	 * is connected. It reports a local connection, not whether the server can be reached.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}
	/**
	 * Builds a JSON body from the form and sends it as a PUT to saveAddressUrl, with addressPk and
	 * a slash appended. On 200 or 201 the response must contain an "errors" array. The shared
	 * default lists are then trimmed to match the checkboxes, and the screen closes with a success
	 * alert. Other statuses show the response body.
	 */
	public void saveAddress() throws IOException {
		contentLayout.setVisibility(View.VISIBLE);
		loadingShimmer.startShimmer();
		prefs = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
		String url = ApiUrls.saveAddressUrl;
		HttpUrl.Builder httpUrl = HttpUrl.parse(url).newBuilder();
		final String separator = "/";
		// Unlike the other requests, the pk is added as already-encoded path segments, so
		// characters in it are not escaped.
		httpUrl.addEncodedPathSegments(addressPk + separator);
		final HttpUrl finalUrl = httpUrl.build();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("country", "AE");
			// Both default flags depend on whether this is the current delivery address, not on
			// the two checkboxes. For any other address both are sent as false.
			if (DeliveryAddressFragment.previousAddress.equals(addressPk)) {
				jsonObject.put("is_default_for_shipping", true);
				jsonObject.put("is_default_for_billing", true);
			} else {
				jsonObject.put("is_default_for_shipping", false);
				jsonObject.put("is_default_for_billing", false);
			}

			jsonObject.put("title", titleSpinner.getSelectedItem().toString());
			jsonObject.put("first_name", firstNameInput.getText().toString());

			// An empty or non-numeric areaPk throws NumberFormatException here. The catch shows
			// "Select an area" and returns before any request is sent; showError also hides the
			// shimmer started above.
			jsonObject.put("area", Integer.valueOf(areaPk));


			jsonObject.put("last_name", lastNameInput.getText().toString());
			jsonObject.put("line1",addressLine1Input.getText().toString());
			jsonObject.put("line2", addressLine2Input.getText().toString());
			// line3 and line4 carry the area and city names shown in the spinners. getSelectedItem
			// needs both spinners to have a selection.
			jsonObject.put("line3", areaSpinner.getSelectedItem().toString());
			jsonObject.put("line4", citySpinner.getSelectedItem().toString());

			jsonObject.put("phone_number", phoneCode + phoneInput.getText().toString());

			jsonObject.put("notes", notesInput.getText().toString());

			// Coordinates are sent as strings, "0.0" when no pin was chosen or loaded.
			jsonObject.put("latitude", editLatitude);
			jsonObject.put("longitude", editLongitude);
			jsonObject.put("tag", addressTag);


		}catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			showError("Select an area");
			return;
		}

		OkHttpClient client = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON,  jsonObject.toString());
		Request.Builder httpBuilder = new Request.Builder();
		// Set the URL to our built URl from above
		httpBuilder.url(finalUrl);
		httpBuilder.put(body);
		// The token header is added directly here because this client has no interceptor; it also
		// uses OkHttp's default timeouts.
		httpBuilder.addHeader("Authorization", "Token " + prefs.getString("TOKEN", "0"));

		client.newCall(httpBuilder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// error
				final String error = String.valueOf(e.getMessage());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentLayout.setVisibility(View.GONE);
						loadingShimmer.stopShimmer();
					}
				});
				Log.w("failure Response", error);
				final View contextView = activity.findViewById(android.R.id.content);
				String connectionError = error;
				if (connectionError.equals("Unable to resolve host \"www.store.example\": No address associated with hostname")) {
					connectionError = "Check your internet connection";
				}
				final String finalError = connectionError;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation bottomUp = AnimationUtils.loadAnimation(activity,
								R.anim.slide_up);
						ViewPager_Activity.alertLayout.startAnimation(bottomUp);
						ViewPager_Activity.alertSubText.setText(finalError);
						ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
									Animation bottomDown = AnimationUtils.loadAnimation(activity,
											R.anim.slide_down);
									ViewPager_Activity.alertLayout.startAnimation(bottomDown);
									ViewPager_Activity.alertLayout.setVisibility(View.GONE);
								}
							}
						}, 2000);
					}
				});


			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonData = null;

				// The body is read before the status check so that an error response can be shown
				// as text below.
				jsonData = response.body().string();

				if (response.code() == 200 || response.code() == 201) {

					try {
						JSONObject jsonObject1 = new JSONObject(
								jsonData);
						// A 200 or 201 body must contain an "errors" array. Otherwise the
						// JSONException is logged and the runnable below is not posted.
						JSONArray jsonArray = jsonObject1.getJSONArray("errors");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 editLatitude = "0.0";
								 editLongitude = "0.0";
								 savedLine2 = "";

								// Unchecked boxes remove this pk from the shared default lists;
								// checked boxes add nothing here.
								if (!billingDefaultCheck.isChecked()) {
									SplashActivity.sharedInstance.deleteBillingAddress(addressPk);

								}
								if (!shippingDefaultCheck.isChecked()) {
									SplashActivity.sharedInstance.deleteShippingAddress(addressPk);
								}
								contentLayout.setVisibility(View.GONE);
								loadingShimmer.stopShimmer();

								// When index 0 of errors holds a non-null value, the stored
								// ONCE_A_DAY value is reset to 0. An empty array counts as null at
								// index 0, so it skips this.
								if (!jsonArray.isNull(0)) {

									SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
									editor.putLong("ONCE_A_DAY", 0);
									editor.apply();
									editor.commit();
								}

								// The screen is popped before the success alert appears, because
								// the alert is posted as a separate runnable.
								FragmentManager fragmentManager = getFragmentManager();
								if (fragmentManager.getBackStackEntryCount() > 0) {
									// pop top screen from back stack
									Log.i("MainActivity", "popping backstack");
									fragmentManager.popBackStack();
								} else {
									// operate normally
									Log.i("MainActivity", "nothing on backstack, calling super");
								}

								final View contextView = activity.findViewById(android.R.id.content);

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Animation bottomUp = AnimationUtils.loadAnimation(activity,										R.anim.slide_up);
								ViewPager_Activity.alertLayout.startAnimation(bottomUp);
								ViewPager_Activity.alertSubText.setText("Address updated successfully");
								ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
											Animation bottomDown = AnimationUtils.loadAnimation(activity,
													R.anim.slide_down);
											ViewPager_Activity.alertLayout.startAnimation(bottomDown);
											ViewPager_Activity.alertLayout.setVisibility(View.GONE);
										}
									}
									}, 2000);
									}
								});
							}
						});


					} catch (JSONException e) {
						Log.e("", "error in getting response get request with query string okhttp");
					}
				}
				else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentLayout.setVisibility(View.GONE);
							loadingShimmer.stopShimmer();
						}
					});
					// For any other status, the raw body becomes the alert text with every
					// bracket, parenthesis and brace removed. For example, {"line1":["This field
					// is required."]} is shown as "line1":"This field is required.".
					final String error = jsonData;
					final View contextView = activity.findViewById(android.R.id.content);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Animation bottomUp = AnimationUtils.loadAnimation(activity,
									R.anim.slide_up);
							ViewPager_Activity.alertLayout.startAnimation(bottomUp);
							ViewPager_Activity.alertSubText.setText(error.replaceAll("[\\[\\](){}]", ""));
							ViewPager_Activity.alertLayout.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (ViewPager_Activity.alertLayout.getVisibility() == View.VISIBLE) {
										Animation bottomDown = AnimationUtils.loadAnimation(activity,
												R.anim.slide_down);
										ViewPager_Activity.alertLayout.startAnimation(bottomDown);
										ViewPager_Activity.alertLayout.setVisibility(View.GONE);
									}
								}
							}, 2000);
						}
					});



				}
			}
		});
	}
}
