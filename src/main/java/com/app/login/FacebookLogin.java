/*
 * Signs a user in, or links an existing Parse user, through Facebook via Parse, and on a first
 * login fills the Parse user with email, display name and profile pictures from the Facebook Graph
 * API. Both entry points take the same path. The Parse Facebook call completes, and a new user
 * then triggers a Graph me request. Its callback sets fields on the user and starts an AsyncTask
 * that downloads two picture sizes, uploads them as ParseFiles and saves the user; the
 * LoginCallback fires after that save. The static helpers run on that background thread and block
 * until each download and upload ends, while a returning user goes straight to the callback.
 */
package com.app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.zalvirix.mydrumpad.utils.ImageCompressor;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

		private Activity activity;
		private String key;
		/**
		 * Created in loginWithFacebook and dismissed by whichever branch ends that login;
		 * linkFacebook is static and never touches it.
		 */
		private ProgressDialog progressDialog;

		FacebookLogin(Activity activity,String key) {
			super();
			this.activity = activity;
			this.key = key;

		}
		/**
		 * Shows a progress dialog, then asks Parse to log in with public profile, email and
		 * friends read permissions. Every branch of the callback dismisses the dialog, and every
		 * branch except a null user also calls callback.onDone. For a new user that call waits
		 * until the background save has ended.
		 */
		void loginWithFacebook(final Activity activity,final LoginUtil.LoginCallback callback) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("");
			progressDialog.setMessage("Getting user details...");
			progressDialog.show();

			Log.d("FacebookLogin", ".facebookLogin");
			List<String> permissions = new ArrayList<>();
			permissions.add("public_profile");
			permissions.add("email");
			permissions.add("user_friends");
			ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, permissions, new LogInCallback() {
				@Override
				public void done(final ParseUser user, ParseException err) {
					Log.d("FacebookLogin", ".logInWithReadPermissionsInBackground - DONE");
					// An error is only logged; the outcome is decided by whether a user came back.
					if (err != null) {
						Log.e("FacebookLogin", "Failed to login", err);
					}
					// A null user means no session was made; the dialog closes but callback.onDone
					// is not called, so the caller hears nothing.
					if (user == null) {
						Log.d("FacebookLogin", "ParseFacebookUtils.loginBackground - Failed - User has cancelled", err);
						progressDialog.dismiss();

					} else if (user.isNew()) {
						// Only a user Parse has just created is filled from Facebook; a returning
						// user keeps the fields already stored.
						Log.d("FacebookLogin", "ParseFacebookUtils.loginBackground - user is new. Retrieve data from Facebook");
						GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								Log.d("FacebookLogin", "meRequest - onCompleted");
								// On a Graph error no Facebook details are added, but the login
								// still completes through the else branch.
								if (response.getError() == null) {
									Log.d("FacebookLogin", "meRequest.success!");
									Log.d("FacebookLogin", object.toString());
									// A missing email field throws JSONException, which is logged
									// and skipped so the name and pictures are still set.
									try {
										String email = object.getString("email");
										user.setEmail(email);
										Log.d("FacebookLogin", "Added email to user details");
									} catch (JSONException ex) {
										Log.w("FacebookLogin", "Failed to retrieve email", ex);
									}

									Log.d("FacebookLogin", "Adding display name");
									String name = Profile.getCurrentProfile().getName();
									// The fallback name is "user" plus the last four characters of
									// the Parse objectId, e.g. an objectId "xY7a1B2" gives
									// "usera1B2".
									if (name == null || name.isEmpty()) {
										String objectId = user.getObjectId();
										name = "user" + objectId.substring(objectId.length() - 4);
									}

									//Save it in a table in parse
                                    user.put("fullname",name);
									// A lower-case copy is stored beside the display name, e.g.
									// "Ann Lee" also gives "ann lee".
									user.put("fullname_lower",name.toLowerCase());
									Log.d("FacebookLogin", "Retrieving profile pic from Facebook");
									final Profile currentProfile = Profile.getCurrentProfile();
									// Two sizes are requested, 200x200 for the picture and 60x60
									// for the thumbnail; the URIs are computed here and handed to
									// the background task.
									final Uri profilePictureUri = currentProfile.getProfilePictureUri(200, 200);
									final Uri thumbnailUri = currentProfile.getProfilePictureUri(60, 60);

									// The downloads, uploads and user.save() all block, so they
									// run off the main thread; onPostExecute returns to the main
									// thread to close the dialog and notify the caller.
									new AsyncTask<Void,Object,Void>() {

										@Override
										protected Void doInBackground(Void... params) {
											// Picture failures are handled inside
											// saveProfilePictures and never stop the save of email
											// and name below.
											saveProfilePictures(activity, profilePictureUri.toString(),thumbnailUri.toString(), user);
											Log.d("FacebookLogin", "Sending user details update");
											try {
												user.save();
												Log.i("FacebookLogin", "User details update complete.");
											} catch (ParseException ex) {
												Log.e("FacebookLogin", "Failed to update parse user", ex);
											}
											return null;
										}

										protected void onPostExecute(Void aVoid) {
											super.onPostExecute(aVoid);
											progressDialog.dismiss();
											callback.onDone();
										}
									}.execute();
								} else {
									Log.d("FacebookLogin", "meRequest.failed! Continuing without updating user's profile pic and display name.");
									progressDialog.dismiss();
									callback.onDone();
								}
							}
						};
						// The me request uses the token the Facebook login has just stored and
						// answers asynchronously into graphCallback.
						GraphRequest r = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), graphCallback);
						r.executeAsync();
					} else {
						Log.d("MyApp", "User logged in through Facebook!");
						progressDialog.dismiss();
						callback.onDone();
					}
				}
			});
		}

		/**
		 * Downloads and uploads the large picture, then the thumbnail, and sets the two fields
		 * only when both uploads produced a file, so the user never gets just one of them. A null
		 * bitmap, an interruption or a failed upload leaves both fields unset and is only logged.
		 */
		private static void saveProfilePictures(Context context, String url,String smallUrl, ParseUser user) {
			try {
				ParseFile picture = saveParseFile(retrieveBitmap(context,url), "profile.jpg");
				ParseFile thumbnail = saveParseFile(retrieveBitmap(context,smallUrl), "profile-thumbnail.jpg");

				if (picture == null || thumbnail == null) {
					Log.e("FacebookLogin", "Profile pic is null");
					Log.i("FacebookLogin", "Continuing without the profile pictures");
				} else {
					user.put("picture", picture);
					user.put("thumbnail", thumbnail);
				}
			} catch (InterruptedException e) {
				Log.e("FacebookLogin", "Retrieval of bitmaps was interrupted", e);
				Log.i("FacebookLogin", "Continuing without the profile pictures");
			} catch (ParseException e2) {
				Log.e("FacebookLogin", "Failed to upload profile picture");
				Log.i("FacebookLogin", "Continuing without the profile pictures");
			}
		}

		/**
		 * Uploads the bitmap as a ParseFile and blocks until it is saved.
		 * Returns null for a null bitmap.
		 */
		@Nullable
		private static ParseFile saveParseFile(Bitmap bitmap, String name) throws ParseException {
			Log.d("FacebookLogin", ".sendParseFiles()");
			ParseFile parseFile = null;
			if (bitmap == null) {
				Log.d("FacebookLogin", ".sendParseFiles(null)");
			} else {
				// The uploaded bytes are the ImageCompressor output, not the raw bitmap, and it is
				// their length that gets logged.
				byte[] resizedBitmapImage = ImageCompressor.compress(bitmap, 50);

				parseFile = new ParseFile(name, resizedBitmapImage);
				Log.d("FacebookLogin", "Saving image file. Size:" + resizedBitmapImage.length);
				// save() blocks until the upload ends and throws ParseException on failure, which
				// reaches saveProfilePictures.
				parseFile.save();
			}
			return parseFile;
		}


		// Blocks until the download has either delivered a bitmap or failed
		@Nullable
		@WorkerThread
		private static Bitmap retrieveBitmap(Context context,String url) throws InterruptedException {
			Log.d("FacebookLogin", ".retrieveBitmap()");
			Bitmap bitmap = null;
			if (url == null) {
				Log.d("FacebookLogin", ".retrieveBitmap(null)");
			} else {
				// A one-element array lets the anonymous listener hand the bitmap back, since the
				// locals it captures must be final.
				final Bitmap[] bitmaps = new Bitmap[1];
				// The latch has a count of one and each listener counts it down, so await returns
				// after either a success or an error. After an error bitmaps[0] stays null and
				// null is returned.
				final CountDownLatch latch = new CountDownLatch(1);
				// Width and height 0 ask Volley for the image at its decoded size without scaling;
				// RGB_565 stores two bytes per pixel.
				ImageRequest request = new ImageRequest(url,new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						Log.i("FacebookLogin", "Successfully downloaded bitmap");
						bitmaps[0] = bitmap;
						latch.countDown();
					}
				}, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error!=null) {
							Log.e("FacebookLogin","Failed to download bitmap:" + error.getMessage());
						}
						latch.countDown();
					}
				});
				// A new request queue is created on each call. Volley delivers listeners on the
				// main thread, so this method must run on a worker thread, or await would never
				// return.
				Volley.newRequestQueue(context).add(request);
				latch.await();
				bitmap = bitmaps[0];
			}

			return bitmap;
		}

	/**
	 * Links Facebook to an already signed-in Parse user when it is not yet linked; a user who is
	 * already linked gets no callback at all. After linking it follows the same new-user path as
	 * loginWithFacebook, but without a progress dialog.
	 */
	public static void linkFacebook(final Activity activity, final ParseUser user, final LoginUtil.LoginCallback callback) {
		if (!ParseFacebookUtils.isLinked(user)) {
			List<String> permissions = new ArrayList<>();
			permissions.add("public_profile");
			permissions.add("email");
			permissions.add("user_friends");

			//Facebook is not linked, so we link it.
			ParseFacebookUtils.linkWithReadPermissionsInBackground(user, activity, permissions, new SaveCallback() {
				@Override
				public void done(ParseException ex) {
					Log.d("FacebookLogin", ".linkWithReadPermissionsInBackground - DONE");
					// Errors are only logged; user is the captured parameter, so the branches
					// below turn on its isNew state rather than on the link result.
					if (ex != null) {
						Log.e("FacebookLogin", "Failed to login", ex);
					}
					if (user == null) {
						Log.d("FacebookLogin", "ParseFacebookUtils.loginBackground - Failed - User has cancelled", ex);

					} else if (user.isNew()) {
						Log.d("FacebookLogin", "ParseFacebookUtils.loginBackground - user is new. Retrieve data from Facebook");
						GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								Log.d("FacebookLogin", "meRequest - onCompleted");
								if (response.getError() == null) {
									Log.d("FacebookLogin", "meRequest.success!");
									Log.d("FacebookLogin", object.toString());
									try {
										String email = object.getString("email");
										user.setEmail(email);
										Log.d("FacebookLogin", "Added email to user details");
									} catch (JSONException ex) {
										Log.w("FacebookLogin", "Failed to retrieve email", ex);
									}

									Log.d("FacebookLogin", "Adding display name");
									String name = Profile.getCurrentProfile().getName();
									if (name == null || name.isEmpty()) {
										String objectId = user.getObjectId();
										name = "user" + objectId.substring(objectId.length() - 4);
									}

									//Save it in a table in parse
									user.put("fullname",name);
									user.put("fullname_lower", name.toLowerCase());
									Log.d("FacebookLogin", "Retrieving profile pic from Facebook");
									final Profile currentProfile = Profile.getCurrentProfile();
									final Uri profilePictureUri = currentProfile.getProfilePictureUri(200, 200);
									final Uri thumbnailUri = currentProfile.getProfilePictureUri(60, 60);

									new AsyncTask<Void,Object,Void>() {

										@Override
										protected Void doInBackground(Void... params) {
											saveProfilePictures(activity, profilePictureUri.toString(),thumbnailUri.toString(), user);
											Log.d("FacebookLogin", "Sending user details update");
											try {
												user.save();
												Log.i("FacebookLogin", "User details update complete.");
											} catch (ParseException ex) {
												Log.e("FacebookLogin", "Failed to update parse user", ex);
											}
											return null;
										}

										protected void onPostExecute(Void aVoid) {
											super.onPostExecute(aVoid);
											// There is no dialog to dismiss here, so onDone is the
											// caller's only signal.
											callback.onDone();
										}
									}.execute();
								} else {
									Log.d("FacebookLogin", "meRequest.failed! Continuing without updating user's profile pic and display name.");
									callback.onDone();
								}
							}
						};
						GraphRequest r = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), graphCallback);
						r.executeAsync();
					} else {
						Log.d("MyApp", "User logged in through Facebook!");
						callback.onDone();
					}
				}
			});

		}
	}
}
