/*
 * Shows the signed-in user's profile and a paged list of the pads they authored, and lets them
 * rename, relink, delete or open each pad. onCreate binds views, then PadLoader reads pages from a
 * lazily built PadPageSource and fills the shared pads list that the ManagePadsListAdapter
 * displays; a scroll listener asks for the next page near the end of the list. Adapter callbacks
 * open dialogs that call PadApiImpl and, on success, update pads locally. Profile photos come from
 * the camera or gallery through onActivityResult and are handed to UpdateProfileImageService. A
 * Result event on the Otto bus, received only between onResume and onPause, reports the outcome.
 */
package com.zalvirix.mydrumpad.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.login.FacebookLogin;
import com.app.login.LoginUtil;
import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.adapters.ManagePadsListAdapter;
import com.zalvirix.mydrumpad.analytics.EventTracker;
import com.zalvirix.mydrumpad.communication.CommunicationException;
import com.zalvirix.mydrumpad.communication.ExceptionCallback;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.PadQuery;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.bus.Result;
import com.zalvirix.mydrumpad.fragments.MessageDialogFragment;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.services.UpdateProfileImageService;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.ImageCaptureUtils;
import com.zalvirix.mydrumpad.utils.UserPictures;
import com.zalvirix.mydrumpad.utils.ui.AlertDialogs;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.zalvirix.mydrumpad.utils.ui.InputDialogs;
import com.zalvirix.mydrumpad.utils.ui.ListDialogs;
import com.zalvirix.mydrumpad.utils.ui.ProgressDialogs;
import com.zalvirix.mydrumpad.utils.ui.TaskWithProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnPadActionListener so the list adapter routes edit, click and delete actions back to
 * this activity.
 */
public class ManageDrumPadsActivity extends AnalyticsActivity implements ManagePadsListAdapter.OnPadActionListener {
	private static final String logTag = ManageDrumPadsActivity.class.getSimpleName();

	/**
	 * Built once on the first load and then reused, so every later load moves through the same
	 * paged result; the author id only matters on that first load.
	 */
	private PadPageSource query;
	/**
	 * Null until the first page arrives; this same list is given to the adapter, so appending to
	 * it and calling notifyDataSetChanged updates the screen.
	 */
	private List<LocalPad> pads;
	private RecyclerView.Adapter adapter;

	@Bind(R.id.textView_displayName)
	TextView tvDisplayName;
	@Bind(R.id.recyclerView_pads)
	RecyclerView rvPads;
	@Bind(R.id.imageView_profile)
	ImageView ivProfile;

	/**
	 * Item count recorded when the scroll listener last disarmed loading; loading is only disarmed
	 * again after pads grows past this count.
	 */
	private int knownSize = 0;
	private boolean canLoadMore = true;
	/**
	 * Since visible = last - first, the load condition reduces to size <= lastVisible + 5, so a
	 * page is requested once the last visible position is within five of the end.
	 */
	private int prefetchThreshold = 5;

	@SuppressWarnings("serial")
	private final List<String> requestedPermissions = new ArrayList<String>() {
		{
			add("email");
		}
	};

	/**
	 * Picks the page of query to load: the next, the previous or the current one again.
	 */
	private enum LoadDirection {
		PREVIOUS, NEXT, CURRENT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_drum_pads);

		ButterKnife.bind(this);

		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without a signed-in user nothing is loaded, and the non-cancelable dialog's OK finishes
		// the activity.
		ParseUser parseUser = ParseUser.getCurrentUser();
		if (parseUser != null) {
			// The layout manager must be set before scrolling, because the scroll listener casts
			// it to LinearLayoutManager.
			setupRecyclerView();
			String id = getIntent().getStringExtra("userId");
			bindProfile(parseUser);
			// The intent's userId becomes the query author only because query is still null at
			// this point.
			loadPads(id, LoadDirection.NEXT);
		} else {
			String title = getString(2131296381);
			String text = getString(2131296516);
			Dialog infoDialog = InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, new InfoDialogs.OkListener() {
				@Override
				public void onOk() {
					ManageDrumPadsActivity.this.finish();
				}
			});
			infoDialog.setCancelable(false);
			infoDialog.show();
		}
	}

	/**
	 * The picture is loaded only when a URL exists: it fades in over 500 ms, is cached in memory
	 * and on disk, and EXIF orientation is applied. The display name is set in every case.
	 */
	private void bindProfile(ParseUser parseUser) {
		String pictureUrl = UserPictures.getPictureUrl(parseUser);
		if (pictureUrl != null) {
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new FadeInBitmapDisplayer(500))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true).build();

			ImageLoader.getInstance().displayImage(pictureUrl, ivProfile, options);
		}

		final String displayName = ParseUser.getCurrentUser().getString("displayName");
		tvDisplayName.setText(displayName);
	}

	private void setupRecyclerView() {
		rvPads.setLayoutManager(new LinearLayoutManager(this));
		rvPads.setHasFixedSize(true);

		rvPads.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int totalItemCount = pads.size();
				LinearLayoutManager layoutManager = ((LinearLayoutManager) rvPads.getLayoutManager());
				int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
				int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItemIndex;

				if (canLoadMore && totalItemCount > knownSize) {
					canLoadMore = false;
					knownSize = totalItemCount;
				}

				if (!canLoadMore && ((totalItemCount - visibleItemCount) <= (firstVisibleItemIndex + prefetchThreshold))) {
					Log.i("...", "end called");
					final ParseUser user = ParseUser.getCurrentUser();
					// Later pages pass the current user's object id, which only takes effect if
					// query has not been built yet.
					loadPads(user.getObjectId(), LoadDirection.NEXT);
					canLoadMore = true;
				}
			}
		});
	}

	/**
	 * The completion callback does nothing. onActivityResult passes every activity result to
	 * ParseFacebookUtils, which the linking flow depends on.
	 */
	private void linkFacebook(ParseUser parseUser) {
		FacebookLogin.linkFacebook(ManageDrumPadsActivity.this, parseUser, new LoginUtil.LoginCallback() {
			@Override
			public void onDone() {
			}
		});
	}

	@OnClick(R.id.button_linkFacebook)
	public void onClickLinkFacebook() {
		ParseUser user = ParseUser.getCurrentUser();
		if (user != null) {
			linkFacebook(user);
		}
	}

	@OnClick(R.id.button_editDisplayName)
	public void onClickEditDisplayName() {
		String text = tvDisplayName.getText().toString();
		showEditDisplayNameDialog(text);
	}

	@OnClick(R.id.button_logout)
	public void onClickLogout() {
		// Order: the event is logged, the session is cleared, a toast is shown, the welcome screen
		// opens with MainActivity as its redirect, and then this activity finishes.
		EventTracker.sendEvent("ui_action", "button_click", "logoutFromProfile");
		LoginUtil.logout();
		Toast.makeText(ManageDrumPadsActivity.this, 2131296489, Toast.LENGTH_SHORT).show();
		LoginUtil.openWelcomeWithRedirect(MainActivity.class);
		finish();
	}

	/**
	 * Only the positive button acts. Input is trimmed, so "  drums  " is saved as "drums" and
	 * whitespace-only input is refused with a dialog. The label changes only after the background
	 * save succeeds; on failure an info dialog appears and the old name stays.
	 */
	private void showEditDisplayNameDialog(final String displayName) {
		Dialog inputDialog = InputDialogs.showInputDialog(ManageDrumPadsActivity.this, getString(2131296358), null, null, displayName, InputDialogs.InputType.NONE, new InputDialogs.InputListener() {
			@Override
			public void onInput(String newName, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final String trimmed = newName.trim();
					if (!trimmed.isEmpty()) {
						final ParseUser currentUser = ParseUser.getCurrentUser();
						currentUser.put("displayName", trimmed);
						currentUser.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException parseException) {
								if (parseException == null) {
									// The null check covers the view field having been cleared
									// before the save completed.
									if (tvDisplayName != null) {
										tvDisplayName.setText(trimmed);
									}
								} else {
									Context ctx = ManageDrumPadsActivity.this;
									if (ctx != null) {
										String title = getString(2131296378);
										String text = getString(2131296386);
										InfoDialogs.showInfoDialog(ctx, title, text, null).show();
									}
								}
							}
						});
					} else {
						String title = getString(2131296381);
						String text = getString(2131296433);
						InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
					}
				}
			}
		});
		inputDialog.show();
	}

	/**
	 * Each call starts a new PadLoader task that reads from the shared query.
	 */
	private void loadPads(String mySpaceUserId, LoadDirection loadDirection) {
		PadLoader padLoader = new PadLoader(ManageDrumPadsActivity.this, mySpaceUserId, loadDirection);
		padLoader.execute();
	}

	/**
	 * The confirmation is shown as soon as PadApi.saveDemoLink returns; no result is awaited here.
	 */
	private void saveDemoLink(LocalPad padToUpdate, String newUrl) {
		PadApiImpl.INSTANCE.saveDemoLink(padToUpdate, newUrl);
		String title = getString(2131296484);
		String text = getString(2131296485);
		InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
	}

	/**
	 * Fetches one page in doInBackground and merges it into pads in onPostExecute.
	 */
	private class PadLoader extends TaskWithProgress<Void, Void, List<LocalPad>> {
		private final String userId;
		private final LoadDirection direction;

		public PadLoader(Context context, String userId, LoadDirection direction) {
			super(context);
			this.userId = userId;
			this.direction = direction;
		}

		@Override
		protected List<LocalPad> doInBackground(Void... params) {
			// A PadException is only logged and leaves result null, which onPostExecute treats as
			// nothing to add.
			List<LocalPad> result = null;
			try {
				// Created lazily with userId as the author and sorted by rankScore, highest first.
				if (query == null) {
					final PadQuery createQuery = PadApiImpl.INSTANCE.createQuery();
					createQuery.setAuthor(userId);
					createQuery.addSort(SortOrder.Order.DESCENDING, "rankScore");
					query = createQuery.execute();
				}
				// NEXT advances the page source, PREVIOUS steps back, and CURRENT re-reads the
				// page it is on.
				if (direction == LoadDirection.NEXT) {
					result = query.next();
				} else if (direction == LoadDirection.PREVIOUS) {
					result = query.previous();
				} else {
					result = query.current();
				}
			} catch (PadException e) {
				Log.e(logTag, "Failed to retrieve list", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<LocalPad> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The first non-null page creates pads and the adapter; later pages reuse both.
				if (adapter == null) {
					pads = new ArrayList<LocalPad>();
					pads.addAll(result);
					adapter = new ManagePadsListAdapter(ManageDrumPadsActivity.this, pads);
					rvPads.setAdapter(adapter);
				} else {
					// A page is appended unless it is non-empty and every item is already in pads,
					// judged by equals. A repeated page of 10 is skipped, a new page of 10 is
					// added, and an empty page adds nothing but still refreshes the list.
					if (!pads.containsAll(result) || result.size() == 0) {
						pads.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onEdit(final LocalPad padToUpdate) {
		// The two entries match positions 0 and 1 in onItemSelected: 0 renames the pad and 1 edits
		// its demo link.
		final String[] editActions = new String[] { getString(2131296458), getString(2131296371) };
		Dialog actionListDialog = ListDialogs.showListDialog(ManageDrumPadsActivity.this, getString(2131296369), editActions, new ListDialogs.ItemSelectedListener() {
			@Override
			public void onItemSelected(int which) {
				if (which == 0) {
					renamePad(padToUpdate);
				} else if (which == 1) {
					editDemoLink(padToUpdate);
				}
			}
		});

		actionListDialog.show();
	}

	/**
	 * Refuses only a null or empty field. Otherwise it shows a progress dialog and sends the
	 * trimmed title; on success it sets newTitle on the local pad and refreshes the list.
	 */
	private void renamePad(final LocalPad padToUpdate) {
		String editTitle = getString(2131296442);
		String oldTitle = padToUpdate.getTitle();
		Dialog inputDialog = InputDialogs.showInputDialog(ManageDrumPadsActivity.this, editTitle, null, null, oldTitle, new InputDialogs.InputListener() {
			@Override
			public void onInput(final String newTitle, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (newTitle != null && !newTitle.isEmpty()) {
						String title = getString(2131296418);
						String text = getString(2131296459) + "...";
						final Dialog wait = ProgressDialogs.showProgressDialog(ManageDrumPadsActivity.this, title, text);
						wait.show();
						PadApiImpl.INSTANCE.renamePad(padToUpdate.getId(), newTitle.trim(), new ExceptionCallback() {
							@Override
							public void onFailure(CommunicationException exception) {
								if (wait != null) {
									wait.dismiss();
								}
								if (exception == null) {
									Context ctx = ManageDrumPadsActivity.this;
									if (ctx != null) {
										padToUpdate.setTitle(newTitle);
										adapter.notifyDataSetChanged();
										Toast.makeText(ManageDrumPadsActivity.this, 2131296441, Toast.LENGTH_SHORT).show();
									}
								} else {
									Context ctx = ManageDrumPadsActivity.this;
									if (ctx != null) {
										String title = getString(2131296378);
										String text = getString(2131296399);
										InfoDialogs.showInfoDialog(ctx, title, text, null).show();
									}
								}
							}
						});
					} else {
						String title = getString(2131296381);
						String text = getString(2131296493);
						InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
					}
				}
			}
		});
		inputDialog.show();
	}

	/**
	 * The field is prefilled with the current link, or "" when there is none. An empty submission
	 * is saved as is, which clears the link.
	 */
	private void editDemoLink(final LocalPad padToUpdate) {
		String title = getString(2131296520);
		String oldUrl = padToUpdate.getDemoLink() == null ? "" : padToUpdate.getDemoLink();
		String hint = getString(2131296426);
		Dialog inputDialog = InputDialogs.showInputDialog(ManageDrumPadsActivity.this, title, hint, null, oldUrl, new InputDialogs.InputListener() {
			@Override
			public void onInput(String newUrl, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (newUrl.isEmpty()) {
						saveDemoLink(padToUpdate, newUrl);
					} else {
						try {
							if (!newUrl.toLowerCase().contains("http")) {
								newUrl = "http://" + newUrl;
							}
							// The URL constructor only validates here. A MalformedURLException,
							// for instance for an unknown scheme, leads to the catch dialog.
							new URL(newUrl);
							String host = Uri.parse(newUrl).getHost();
							if (host != null && host.toLowerCase(Locale.US).contains("youtube")) {
								saveDemoLink(padToUpdate, newUrl);
							} else {
								String title = getString(2131296381);
								String text = getString(2131296437);
								InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
							}
						} catch (MalformedURLException e) {
							String title = getString(2131296381);
							String text = getString(2131296420);
							InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
						}
					}
				}
			}
		});
		inputDialog.show();
	}

	@Override
	public void onPadClick(LocalPad pad) {
		// Only the demo link, id, uploader and title are copied into a new LocalPad, and the JSON
		// handed to InfoActivity is built from that copy rather than from the original pad.
		Gson gson = new Gson();
		LocalPad clone = new LocalPad();
		clone.setDemoLink(pad.getDemoLink());
		try {
			clone.setId(pad.getId());
			clone.setUploader(pad.getUploader());
			clone.setTitle(pad.getTitle());
			String json = gson.toJson(clone);
			Intent intent = new Intent(ManageDrumPadsActivity.this, InfoActivity.class);
			intent.putExtra(InfoActivity.EXTRA_DESCRIPTOR, json);
			startActivity(intent);
		} catch (AesUtil.CryptoException e) {
			String title = getString(2131296378);
			String text = getString(2131296381);
			InfoDialogs.showInfoDialog(ManageDrumPadsActivity.this, title, text, null).show();
		}
	}

	@Override
	public void onDelete(final LocalPad pad) {
		String title = getString(2131296351);
		String text = getString(2131296357) + " \"" + pad.getTitle() + "\" " + getString(2131296503);
		AlertDialogs.showConfirmDialog(ManageDrumPadsActivity.this, title, text, new AlertDialogs.ButtonClickListener() {
			@Override
			public void onButtonClick(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String title = getString(2131296418);
					String text = getString(2131296412) + "...";
					final Dialog wait = ProgressDialogs.showProgressDialog(ManageDrumPadsActivity.this, title, text);
					wait.show();
					PadApiImpl.INSTANCE.deletePad(pad.getId(), new ExceptionCallback() {
						@Override
						public void onFailure(CommunicationException exception) {
							if (wait != null) {
								wait.dismiss();
							}
							if (exception == null) {
								Context ctx = ManageDrumPadsActivity.this;
								if (ctx != null) {
									pads.remove(pad);
									adapter.notifyDataSetChanged();
									Toast.makeText(ManageDrumPadsActivity.this, 2131296440, Toast.LENGTH_SHORT).show();
								}
							} else {
								Context ctx = ManageDrumPadsActivity.this;
								if (ctx != null) {
									String title = getString(2131296378);
									String text = getString(2131296398);
									InfoDialogs.showInfoDialog(ctx, title, text, null).show();
								}
							}
						}
					});
				}
			}
		}).show();
	}

	@OnClick(R.id.imageView_profile)
	public void onClickProfilePic() {
		// Position 0 of the string array starts the camera; any other position opens the gallery
		// picker.
		final String[] photoSelectionOptions = getResources().getStringArray(2131558400);
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageDrumPadsActivity.this);
		builder.setTitle(getString(2131296370));
		builder.setItems(photoSelectionOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePhoto();
				} else {
					pickPhotoFromGallery();
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Set by takePhoto; a camera result is matched to this stored URI rather than to the returned
	 * intent.
	 */
	private Uri cameraPhotoUri;
	/**
	 * The photo most recently sent for upload; onProfileImageChangeDone shows it in ivProfile.
	 */
	private Uri photoUri;

	public void pickPhotoFromGallery() {
		Intent photoPickerIntent = new Intent();
		// Any image type is accepted, and the chosen content URI is read from the result intent in
		// onActivityResult.
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

		// 102: gallery pick request code
		startActivityForResult(
				Intent.createChooser(photoPickerIntent, getString(2131296469)),
				102);
	}

	private void takePhoto() {
		Log.d(logTag, ".onCameraSelected");

		try {
			// 101: camera capture request code
			cameraPhotoUri = ImageCaptureUtils.takePhoto(this, 101);
		} catch (IOException e) {
			// On IOException cameraPhotoUri keeps its previous value, and an error dialog fragment
			// is shown.
			Log.w(logTag, "Unable to take photo", e);
			MessageDialogFragment errorMessageFragment = MessageDialogFragment.newInstance(getString(2131296560), getString(2131296501));
			errorMessageFragment.show(getSupportFragmentManager(), "dialogFragment");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		Log.d(logTag, "-onActivityResult");
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (resultCode == Activity.RESULT_OK) {
			Log.d(logTag, "onActivityResult-OK");
			if (requestCode == 101) {
				Log.d(logTag, "onActivityResult-Camera");

				Log.d(logTag, "mCameraPhotoUri-Path:" + cameraPhotoUri);
				if (cameraPhotoUri != null) {
					photoUri = cameraPhotoUri;
					Intent intent = new Intent(this, UpdateProfileImageService.class);
					intent.putExtra("photoUri", cameraPhotoUri.toString());
					startService(intent);

				} else {
					Log.w(logTag, "Unable to take photo mCameraPhotoUri is null");
					MessageDialogFragment errorMessageFragment = MessageDialogFragment.newInstance(getString(2131296560), getString(2131296501));
					errorMessageFragment.show(getSupportFragmentManager(), "dialogFragment");
				}

			} else if (requestCode == 102) {
				Log.d(logTag, "onActivityResult-Gallery");
				// The gallery path reads the URI from the returned intent's data.
				Uri selectedImage = imageReturnedIntent.getData();
				Log.d(logTag, "photoUri-Path" + selectedImage.toString());
				photoUri = selectedImage;
				Intent intent = new Intent(this, UpdateProfileImageService.class);
				intent.putExtra("photoUri", photoUri.toString());
				startService(intent);
			}
		} else
			Log.d(logTag, "onActivityResult-NOK");
	}

	@Override
	protected void onPause() {
		// Registering in onResume and unregistering in onPause keeps Otto's calls paired, so
		// Result events posted while the activity is paused do not reach it.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
	}

	@com.squareup.otto.Subscribe
	public void onProfileImageChangeDone(Result result) {
		Log.d(logTag, ".onProfileImageChangeDone");
		// The toast depends on the outcome, but photoUri is shown in ivProfile in both branches.
		if (result.getValue() instanceof Result.SuccessOutcome) {
			Toast.makeText(this, 2131296484, Toast.LENGTH_SHORT).show();
			if (photoUri != null)
				ivProfile.setImageURI(photoUri);
		} else {
			Toast.makeText(this, 2131296381, Toast.LENGTH_SHORT).show();
			if (photoUri != null)
				ivProfile.setImageURI(photoUri);
		}
		// Refreshes the cached current user in the background; the callback only logs.
		ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject object, ParseException e) {
				Log.d(logTag, "Current user fetched");
			}
		});
	}

}
