/*
 * Shows a live camera preview and, while the snap button or camera key is held, copies preview
 * frames into pooled buffers. A background writer thread later turns each buffer into a JPEG. The
 * preview callback is the producer: it takes a free ByteArray from the application-wide pool,
 * stamps it with time, burst id and rotation, and offers it to writeQueue. The writer thread polls
 * that queue, decodes and writes each file, adds a picture row to the database and returns the
 * buffer to the pool. Both sides share recording, width, height and currentBurstId. Media scanner
 * results set lastUri, which the gallery menu opens.
 */
package com.dravania.ultraburstcamera.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.controls.CameraInitListener;
import com.dravania.ultraburstcamera.controls.ExposurebarActionItem;
import com.dravania.ultraburstcamera.controls.PreviewControl;
import com.dravania.ultraburstcamera.controls.PreviewTopControl;
import com.dravania.ultraburstcamera.controls.QuickAction;
import com.dravania.ultraburstcamera.core.SoundManager;
import com.dravania.ultraburstcamera.core.Util;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.memory.BufferManager;
import com.dravania.ultraburstcamera.memory.BufferSet;
import com.dravania.ultraburstcamera.memory.ByteArray;
import com.dravania.ultraburstcamera.memory.ByteArrayManager;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;
import com.dravania.ultraburstcamera.platform.RotationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as its own MediaScannerConnectionClient, so each saved file it scans comes back through
 * onScanCompleted and becomes lastUri.
 */
public class RecorderActivity extends Activity implements 
		MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Torch state kept across camera inits; the light button toggles it and each camera init
	 * reapplies it to the preview.
	 */
	private enum FlashState {
		ON, OFF
	}

	private final DecimalFormat df = new DecimalFormat("#.##");
	BurstDatabaseHelper dbHelper;
	int fastIdx = 0;

	/**
	 * Hands filled frame buffers from the preview callback to writeWorker; onCreate bounds it at
	 * 100 entries.
	 */
	BlockingQueue<ByteArray> writeQueue;
	long lastPreview;
	/**
	 * Decode target sized width * height on each camera init; only writeYuvAsJpg fills it, and
	 * that runs on the single writer thread.
	 */
	int[] rgbPixels;
	/**
	 * Downscaled pixel buffer passed to face detection, sized from the preview size divided by
	 * Util.FACE_IMAGE_SCALE_FACTOR on each axis.
	 */
	int[] faceBuffer;

	/**
	 * Started only when null and set back to null when its loop ends, so at most one writer runs
	 * from this code.
	 */
	Thread writeWorker;

	/**
	 * whether or not burst capture is active
	 */
	AtomicBoolean recording;
	/**
	 * Frames captured since the latest press or release; start and stop reset it to 0, and the
	 * value 1 turns on the 200 ms frame skip in the preview callback.
	 */
	AtomicLong snapsInRow;

	/**
	 * for taking burst snaps
	 */
	long lastSnapshot;

	/**
	 * Flash light
	 */
	FlashState flashState;

	/**
	 * controls the sound
	 */
	AtomicBoolean soundOn;
	
	/**
	 * controls the face detection
	 */
	AtomicBoolean faceDetectOn;

	AtomicBoolean firstSnap = new AtomicBoolean(true);

	/**
	 * Turns a frame timestamp into the file name with millisecond precision; only the writer
	 * thread uses it.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
	private ImageButton soundButton;
	private ImageButton lightButton;
	private ImageButton faceButton;
	private ImageButton exposureButton;
	private ImageButton zoomButton;
	private ImageButton focusButton;
	private PreviewControl previewControl;

	private PreviewTopControl topControl;

	private View progressLayout;

	private TextView infoLabel;

	private ProgressBar queueProgress;

	private TextView progressText;

	/**
	 * Last zoom seek position, reapplied to the preview on every camera init.
	 */
	AtomicLong zoomLevel;

	/**
	 * True while the progress fade-out runs, so updateProgress starts that animation only once.
	 */
	AtomicBoolean isBufferAnimActive = new AtomicBoolean(false);

	/**
	 * Set for the span of an autofocus run; zoom, exposure and flash changes are ignored while it
	 * is true.
	 */
	AtomicBoolean isFocusOngoing = new AtomicBoolean(false);

	/**
	 * Capability flags start as true and are overwritten at camera init; they hide unsupported
	 * buttons and choose the lines of the upgrade dialog.
	 */
	AtomicBoolean flashTorchAvail = new AtomicBoolean(true);

	private Uri lastUri;

	AtomicBoolean zoomAvail = new AtomicBoolean(true);

	AtomicBoolean focusAvail = new AtomicBoolean(true);

	AtomicBoolean isLiteVersion = new AtomicBoolean(false);
	
	/**
	 * Set from isUltraVersion(); it selects one byte per pixel on copy and black-and-white
	 * decoding, and it turns off frame pacing.
	 */
	AtomicBoolean isBlackWhiteVersion = new AtomicBoolean(false);

	/**
	 * Database id of the burst that new frames join; -1 means no burst has been created yet.
	 */
	long currentBurstId = -1;
	/**
	 * Time in ms of the latest press; startRecording uses it to decide whether to open a new burst
	 * row.
	 */
	long currentBurstLastActivity = -1;
	/**
	 * Id of the last picture row; the writer thread writes it through setLastPicId.
	 */
	long lastPicId = -1;

	SoundManager soundManager;

	/**
	 * Preview size seen at the first camera init; a later init with another size triggers the
	 * restart dialog.
	 */
	Camera.Size lastUsedSize = null;

	int exposureUsed;

	/**
	 * The one buffer set taken from BufferManager; it goes back to the preview after every frame.
	 */
	BufferSet bufferSet;

	SharedPreferences preferences;

	int width;
	int height;

	MediaScannerConnection mediaScannerConnection;

	/**
	 * Save folder from the application, set in initUiControls; both JPEGs and camera.properties go
	 * here.
	 */
	String storagePath = null;

	/**
	 * Relaunches this activity with a copy of its starting intent; the restart alarm fires it.
	 */
	private PendingIntent restartIntent;

	RotationManager rotationManager;

	/**
	 * Flattened camera parameters plus buffer count and device name; the problem report attaches
	 * it.
	 */
	private String cameraparams = "";

	/**
	 * In the lite build, back opens the upgrade dialog, and both of its buttons finish the
	 * activity. In other builds, back keeps its default behavior.
	 */
	@Override
	public void onBackPressed() {
		if (isLiteVersion.get()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Ready to get the full version ?\n\n"
							+ "- Shutter sound toggle\n"
							+ "- Zoom control\n"
							+ "- LED flash control\n"
							+ "- Focus\n"
							+ "- Exposure compensation\n")
					.setPositiveButton("Show in Market",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravania.fastburstcamera"));
									startActivity(intent);
									finish();
								}
							}).setNegativeButton("No thanks",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Callers pass the count of used buffers, max minus current size. For max 40 and size 30 the
	 * bar shows 10 of 40. When the count falls to 0 while the bar is visible and no fade is
	 * running, the layout fades out and is hidden when the animation ends. In any other case
	 * visibility is set at once: hidden at 0, shown above 0.
	 */
	public void updateProgress(int current, int total) {
		this.queueProgress.setMax(total);
		this.queueProgress.setProgress(current);

		boolean wasVisible = this.progressLayout.getVisibility() == View.VISIBLE;
		if (current == 0 && wasVisible && !isBufferAnimActive.get()) {
			Animation disappearAnimation = AnimationUtils.loadAnimation(this,
					R.anim.disappearout);
			disappearAnimation
					.setAnimationListener(new EndAnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							RecorderActivity.this.progressLayout
									.setVisibility(View.INVISIBLE);
							isBufferAnimActive.set(false);
						}
					});

			this.progressLayout.startAnimation(disappearAnimation);
			isBufferAnimActive.set(true);
		} else {
			this.progressLayout.setVisibility(current == 0 ? View.INVISIBLE
					: View.VISIBLE);
		}
	}

	/**
	 * Asks the application for the buffer pool on every call instead of caching it, so the
	 * activity and its writer thread reach the same pool.
	 */
	public ByteArrayManager getBAM() {
		FastBurstCameraApplication app = (FastBurstCameraApplication) getApplication();
		return app.getBam();
	}

	public BufferManager getBufferManager() {
		FastBurstCameraApplication app = (FastBurstCameraApplication) getApplication();
		return app.getBm();
	}

	/**
	 * Sets up the shared state before setContentView and initUiControls, because their listeners
	 * and the writer thread read those fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built from a copy of the starting intent, so a later restart opens this activity the
		// same way.
		restartIntent = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent(getIntent()), 0);

		dbHelper = new BurstDatabaseHelper(this);
		recording = new AtomicBoolean(false);
		soundOn = new AtomicBoolean(true);
		faceDetectOn = new AtomicBoolean(false);
		snapsInRow = new AtomicLong(0);
		lastPreview = System.currentTimeMillis();
		lastSnapshot = 0;
		flashState = FlashState.OFF;
		zoomLevel = new AtomicLong(0);
		exposureUsed = 0;
		isLiteVersion.set(((FastBurstCameraApplication) getApplication())
				.isLiteVersion());
		isBlackWhiteVersion.set(((FastBurstCameraApplication) getApplication())
				.isUltraVersion());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Log.i("insta", "onCreate");
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Loads the two shutter sounds under keys 0 and 1.
		soundManager = new SoundManager();
		soundManager.initSounds(this);
		soundManager.addSound(0, R.raw.fastshutter);
		soundManager.addSound(1, R.raw.fastshutter2);

		// Created before initUiControls, because the writer thread started there polls this queue
		// straight away.
		writeQueue = new ArrayBlockingQueue<ByteArray>(100);

		setContentView(R.layout.main);
		initUiControls();
	}

	/**
	 * Runs from onCreate and again from onConfigurationChanged. Every view is looked up again from
	 * the current layout. The null guards below keep one rotation manager, one scanner connection
	 * and one writer thread across reruns.
	 */
	private void initUiControls() {
		previewControl = (PreviewControl) findViewById(R.id.cameraView);

		// Runs each time the preview has a camera. It checks the resolution, sizes the buffers,
		// reads the device capabilities, reapplies zoom and flash, writes the parameter dump, and
		// only then installs the frame callback and starts the preview.
		previewControl
				.setCameraInitializeListener(new CameraInitListener() {

					@Override
					public void OnCameraInitialized(Camera camera) {
						// check resolution
						Camera.Size usedSize = FastBurstCameraApplication.instance
								.getSelectedSize(camera);
						// A size that differs from the first init means the buffers no longer
						// match. The dialog schedules restartIntent through the alarm about 1000
						// ms later, then ends the process with System.exit, so the app comes back
						// in a fresh process.
						if (lastUsedSize != null
								&& (lastUsedSize.height != usedSize.height || lastUsedSize.width != usedSize.width)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RecorderActivity.this);
							builder.setMessage(
									"Resolution setting have changed - This application will now restart")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													AlarmManager mgr = (AlarmManager) RecorderActivity.this
															.getSystemService(Context.ALARM_SERVICE);
													mgr.set(AlarmManager.RTC,
															System.currentTimeMillis() + 1000,
															restartIntent);
													System.exit(2);
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							lastUsedSize = usedSize;
						}

						Log.i("insta", "selected " + usedSize.width + "x"
								+ usedSize.height + " as format");

						RecorderActivity.this.width = usedSize.width;
						RecorderActivity.this.height = usedSize.height;
						// For a 640x480 preview this holds 307200 ints. The face buffer uses
						// integer division on each side before multiplying.
						rgbPixels = new int[width * height];
						faceBuffer = new int[(width / Util.FACE_IMAGE_SCALE_FACTOR)
								* (height / Util.FACE_IMAGE_SCALE_FACTOR)];
						// The preview callback reuses this set: it returns it and adds it back
						// after every frame.
						bufferSet = getBufferManager().getFreeBufferSet();
						previewControl.addBufferSet(bufferSet);

						// Zoom, autofocus and torch support each come from the current camera
						// parameters, so buttons are hidden per device.
						RecorderActivity.this.zoomAvail.set(camera
								.getParameters().isZoomSupported());
						RecorderActivity.this.focusAvail.set(camera
								.getParameters().getSupportedFocusModes()
								.contains(Camera.Parameters.FOCUS_MODE_AUTO));
						RecorderActivity.this.flashTorchAvail.set(camera
								.getParameters().getSupportedFlashModes()
								.contains(Camera.Parameters.FLASH_MODE_TORCH));

						if (!zoomAvail.get()) {
							RecorderActivity.this.zoomButton
									.setVisibility(View.GONE);
						}
						if (!focusAvail.get()) {
							RecorderActivity.this.focusButton
									.setVisibility(View.GONE);
						}
						if (!flashTorchAvail.get()) {
							RecorderActivity.this.lightButton
									.setVisibility(View.GONE);
						}

						previewControl.setZoom((int) zoomLevel.get());
						previewControl.setFlashlight(flashState == FlashState.ON);

						cameraparams = camera.getParameters().flatten();
						cameraparams += "\n buffers : " + getBAM().getMax();
						cameraparams += "\n device : " + Build.DEVICE +" "+Build.MODEL;
						Log.i("insta", cameraparams);

						// Overwrites camera.properties in the save folder at every camera init; a
						// write error is only printed.
						try {
							OutputStreamWriter out = new OutputStreamWriter(
									new FileOutputStream(new File(storagePath+File.separator+"camera.properties")));
							out.write(cameraparams);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The callback is set before startPreview, so the first frame already goes
						// through it.
						setPreviewCallback();
						camera.startPreview();
					}

				});

		topControl = new PreviewTopControl(this);

		addContentView(topControl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		infoLabel = (TextView) findViewById(R.id.fastrecordinfo);

		// One zoom bar is built per initUiControls run and reused by every zoom popup; its seek
		// changes are ignored during autofocus.
		final ExposurebarActionItem zoombar = new ExposurebarActionItem();
		zoombar.setTitle("Zoom");
		zoombar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!isFocusOngoing.get()) {
					RecorderActivity.this.zoomLevel.set(progress);
					RecorderActivity.this.previewControl.setZoom(progress);
				}
			}
		});
		this.zoomButton = (ImageButton) findViewById(R.id.zoomButton);
		this.zoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Zoom is only available in full version.\n");

				} else if (!isFocusOngoing.get()) {
					// Labels are 1.0x, the midpoint and the maximum. For a maxZoom of 4.0 the
					// middle is (1 + 4) / 2 = 2.5, shown as "2.5x", and the end is "4.0x".
					DecimalFormat myFormatter = new DecimalFormat("###.0");
					final QuickAction qa = new QuickAction(v);
					float maxZoom = RecorderActivity.this.previewControl
							.getMaxZoomValue();
					int zoomSteps = RecorderActivity.this.previewControl
							.getZoomSteps();

					zoombar.setExposureSettings("1.0x", myFormatter
							.format((1 + maxZoom) / 2.0f)
							+ "x", myFormatter.format(maxZoom) + "x", zoomSteps);

					qa.addActionItem(zoombar);
					qa.setAnimStyle(QuickAction.ANIM_REFLECT);
					qa.show();
				}
			}
		});

		final ExposurebarActionItem exposurebar = new ExposurebarActionItem();
		exposurebar.setTitle("Exposure");
		exposurebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!isFocusOngoing.get()) {
					RecorderActivity.this.previewControl
							.setExposureFromStep(progress);
					RecorderActivity.this.exposureUsed = progress;
				}
			}
		});
		this.exposureButton = (ImageButton) findViewById(R.id.exposureButton);
		this.exposureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Exposure is only available in full version.\n");

				} else if (!isFocusOngoing.get()) {
					// Labels span from the minimum to the maximum exposure with their average in
					// the middle. For -2.0 and 2.0 that middle is 0.0. The bar then starts at the
					// camera's current step.
					float minExp = RecorderActivity.this.previewControl
							.getMinExposure();
					float maxExp = RecorderActivity.this.previewControl
							.getMaxExposure();
					int steps = RecorderActivity.this.previewControl
							.getExposureSteps();
					exposurebar.setExposureSettings("" + minExp, ""
							+ ((minExp + maxExp) / 2.0f), "" + maxExp, steps);
					exposurebar
							.setValue(RecorderActivity.this.previewControl
									.getStepFromExposure());

					final QuickAction qa = new QuickAction(v);
					qa.addActionItem(exposurebar);
					qa.setAnimStyle(QuickAction.ANIM_REFLECT);
					qa.show();
				}
			}
		});

		// The button stays disabled and the top control shows focus mode until the autofocus
		// callback runs. Either result re-enables the button and clears isFocusOngoing.
		this.focusButton = (ImageButton) findViewById(R.id.focusButton);
		this.focusButton.setFocusable(false);
		this.focusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Focus is only available in full version.\n");
				} else {
					v.setEnabled(false);
					RecorderActivity.this.topControl.setFocusMode(true);
					Log.i("insta", "Starting focus");
					isFocusOngoing.set(true);

					RecorderActivity.this.previewControl
							.startCameraFocus(new Camera.AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success,
										Camera camera) {
									v.setEnabled(true);
									isFocusOngoing.set(false);
									RecorderActivity.this.topControl
											.setFocusMode(false);
									Log.i("insta", "focus done - success "
											+ success);
								}
							});
				}
			}
		});

		// Flips soundOn and swaps the icon to match; the preview callback checks soundOn before
		// every shutter sound.
		this.soundButton = (ImageButton) findViewById(R.id.soundButton);
		this.soundButton.setFocusable(false);
		this.soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Silent mode is only available in full version.\n");
				} else if (soundOn.get()) {
					RecorderActivity.this.soundButton
							.setImageDrawable(RecorderActivity.this
									.getResources()
									.getDrawable(
											R.drawable.ic_viewfinder_sound_off));
					soundOn.set(false);

				} else {
					RecorderActivity.this.soundButton
							.setImageDrawable(RecorderActivity.this
									.getResources().getDrawable(
											R.drawable.ic_viewfinder_sound));
					soundOn.set(true);
				}
			}
		});

		// Press starts capture and release stops it, so a burst lasts as long as the finger stays
		// down. Any other action, such as a move, is reported as unhandled.
		ImageButton snapButton = (ImageButton) findViewById(R.id.snapbutton);
		snapButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				case MotionEvent.ACTION_UP:
					stopRecording();
					break;
				default:
					handled = false;
				}
				return handled;
			}

		});

		// Flips flashState, sends it to the preview and updates the icon; it does nothing while
		// focus runs.
		this.lightButton = (ImageButton) findViewById(R.id.lightButton);
		this.lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Flash is only available in full version.\n");
				} else if (!isFocusOngoing.get()) {

					flashState = flashState == FlashState.OFF ? FlashState.ON
							: FlashState.OFF;
					previewControl.setFlashlight(flashState == FlashState.ON);

					lightButton.setImageDrawable(getResources().getDrawable(
							flashState == FlashState.ON ? R.drawable.ic_viewfinder_flash_on
									: R.drawable.ic_viewfinder_flash_off));
				}
			}
		});
		
		// This drives the face detect feature
		this.faceButton = (ImageButton) findViewById(R.id.faceButton);
		this.faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isLiteVersion.get()) {
					showLiteStartInfoSpecific("Silent mode is only available in full version.\n");
				} else if (faceDetectOn.get()) {
					RecorderActivity.this.faceButton
							.setImageDrawable(RecorderActivity.this
									.getResources()
									.getDrawable(
											R.drawable.ic_face_detect_off));
					faceDetectOn.set(false);

				} else {
					RecorderActivity.this.faceButton
							.setImageDrawable(RecorderActivity.this
									.getResources().getDrawable(
											R.drawable.ic_face_detect_on));
					faceDetectOn.set(true);
				}
			}
		});

		
		// Volume keys then change the stream the shutter sounds play on.
		progressLayout = findViewById(R.id.progresslayout);
		queueProgress = (ProgressBar) findViewById(R.id.progress);
		setVolumeControlStream(SoundManager.USED_SOUND_STREAM);
		previewControl.requestFocus();

		progressText = ((TextView) findViewById(R.id.writingtocardtext));

		// Only warns when storage is not mounted; setup still continues.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					this,
					"SD Card is not ready. Make sure it is inserted and USB storage is turned off",
					Toast.LENGTH_LONG).show();
		}

		// Folder creation is repeated in writeYuvAsJpg before every file, so a folder removed
		// later is made again.
		storagePath = ((FastBurstCameraApplication) getApplication())
				.getSaveLocation();
		new File(storagePath).mkdirs();

		// Forces full screen brightness for this window.
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);

		// Made once: a configuration change runs this method again on the same activity.
		if (rotationManager == null) {
			rotationManager = new RotationManager(this);
		}

		if (mediaScannerConnection == null) {
			mediaScannerConnection = new MediaScannerConnection(this, this);
			mediaScannerConnection.connect();
		}

		Log.i("insta", "onStart");
		Log.i("insta", getApplication().toString());
		// The writer loop lasts until the activity is finishing. While capture runs and free
		// buffers remain, it only sleeps in 25 ms steps, so writing starts after release or once
		// the pool runs dry. A database row is added only when the file write returned a path. The
		// finally block returns every polled buffer, even after a failed write. Any exception,
		// including an interrupt, ends the loop, and the thread clears writeWorker on the way out.
		if (writeWorker == null) {
			writeWorker = new Thread(new Runnable() {
				public void run() {
					try {
						while (!isFinishing()) {
							while (recording.get()
									&& getBAM().hasFreeBuffer()) {
								Thread.sleep(25);
							}
							ByteArray arr = null;
							try {
								// A bounded wait lets the loop see isFinishing with nothing queued.
								arr = writeQueue.poll(500, TimeUnit.MILLISECONDS);
								if (arr != null) {
									String fullpath = writeYuvAsJpg(
											arr.getData(), arr.getTimestamp(),
											arr.getRotation(), isBlackWhiteVersion.get());
									if (!Util.isEmpty(fullpath)) {
										long lastId = dbHelper.addPicture(
												arr.getBurstId(),
												arr.getTimestamp(), fullpath);
										setLastPicId(lastId);
									}
								}
							} finally {
								if (arr != null) {
									getBAM().returnBuffer(arr);
								}
							}
						}
					} catch (Exception e) {
						Log.i("insta", "stopping writer thread due to : " + e);
					}
					writeWorker = null;
				}
			});
			writeWorker.start();
		}
	}

	/**
	 * Color frames copy 3 bytes per pixel and black-and-white frames 1. At 640x480 that is 921600
	 * or 307200 bytes.
	 */
	private void setPreviewCallback() {
		int bytesPrPixel = isBlackWhiteVersion.get() ? 1 : 3;
		previewControl.setPreviewCallback(new Camera.PreviewCallback() {

			public void onPreviewFrame(byte[] yuv, Camera camera) {
				// Right after the first shot of a press (snapsInRow is 1), frames within 200 ms of
				// it are skipped whole. At 150 ms the frame only refreshes the buffer set; at 210
				// ms it is handled again.
				long sinceLast = System.currentTimeMillis() - lastSnapshot;
				boolean skipFrame = snapsInRow.get() == 1
										&& sinceLast < 200;
				
				// Face detection runs only while capture is on and the face toggle is set. With
				// the toggle off, every handled frame is captured.
				if (!skipFrame) {
					// is recording and have faces..
					if (recording.get() && (!faceDetectOn.get() || Util.getFacesFromYuv(faceBuffer, yuv, rotationManager.getRotation(), width, height) > 0))	{

						// A null buffer means the pool is exhausted; the frame is dropped with no
						// sound and no count.
						ByteArray arr = getBAM().getFreeBuffer();
						if (arr != null) {
							snapsInRow.incrementAndGet();
							topControl.activateFlash();
							if (soundOn.get()) {
								if (isLiteVersion.get()) {
									soundManager.playSoundAlways(1);
								} else {
									soundManager.playSound(1);
								}
							}

							byte[] destArr = arr.getData();
							System.arraycopy(yuv, 0, destArr, 0, width * height
									* bytesPrPixel);
							arr.setTimestamp(System.currentTimeMillis());
							arr.setBurstId(currentBurstId);
							arr.setRotation(rotationManager.getRotation());
							addToWriteQueue(arr);

							// Color builds pace shots about 100 ms apart. sinceLast was measured
							// before the copy. A gap of 40 ms sleeps 60 ms, 300 ms sleeps nothing,
							// and a gap over 500 ms, for example the first shot, is set to 99 and
							// sleeps 1 ms. The sleep blocks this callback.
							if (!isBlackWhiteVersion.get()) {
								if (sinceLast > 500) {
									sinceLast = 99;
								}
								if (sinceLast < 100) {
									Util.sleep(100 - sinceLast);
								}
							}
							lastSnapshot = System.currentTimeMillis();
						}
					}

					// Pool stats and the progress bar update on every frame that is not skipped,
					// whether or not capture is on.
					infoLabel.setText(getBAM().getStats());
					updateProgress(getBAM().getMax() - getBAM().getCurrentSize(),
							getBAM().getMax());
				}

				// Done for skipped frames too: the set goes back to the manager and into the
				// preview again, so the next frame has somewhere to land.
				getBufferManager().returnBufferSet(bufferSet);
				previewControl.addBufferSet(bufferSet);

				lastPreview = System.currentTimeMillis();

			}
		}, isBlackWhiteVersion.get());
	}

	/**
	 * Called from the writer thread after each row insert.
	 */
	protected void setLastPicId(final long lastId) {
		lastPicId = lastId;
	}

	/**
	 * Lite builds inflate their own menu; all others inflate the full menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		if (isLiteVersion.get()) {
			inflater.inflate(R.menu.menulite, menu);
		} else {
			inflater.inflate(R.menu.menu, menu);
		}
		return true;
	}

	/**
	 * For the gallery item, it tries in order: the review action on lastUri,
	 * Util.gotoCameraImageGallery, a plain VIEW of lastUri, and finally a toast naming the save
	 * folder.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.gallery:
			boolean found = false;
			if (!showLastIn3dGallery()) {
				found = Util.gotoCameraImageGallery(this);
				if (!found) {
					if (lastUri != null) {
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								lastUri);
						found = false;
						try {
							startActivity(intent);
							found = true;
						} catch (Exception e) {
						}
					}

					if (!found) {
						Toast.makeText(
								this,
								"Could not open gallery. Pictures are stored in "
										+ ((FastBurstCameraApplication) getApplication())
												.getSaveLocation(),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			handled = true;
			break;
		case R.id.info:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					((FastBurstCameraApplication) getApplication())
							.getInfoBoxString())
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			handled = true;
			break;
		case R.id.reportproblem:
			reportIssue();
			handled = true;
			break;
		case R.id.preferences:
			Intent prefInt = new Intent(this, Preferences.class);
			startActivity(prefInt);
			handled = true;
			break;
		case R.id.burstlist:
			Intent burstlist = new Intent(this, BurstListActivity.class);
			startActivity(burstlist);
			handled = true;
			break;
		case R.id.faces:
			Intent facesInt = new Intent(this, FaceDetectActivity.class);
			startActivity(facesInt);
			handled = true;
			break;
		case R.id.exit:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("Are you sure you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									RecorderActivity.this.finish();
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert1 = builder1.create();
			alert1.show();
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		case R.id.buy:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.dravania.fastburstcamera"));
			startActivity(intent);
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Returns false when nothing was scanned yet or when starting the activity throws, for example
	 * because no app handles the review action.
	 */
	public boolean showLastIn3dGallery() {
		boolean handled = true;

		try {
			if (lastUri == null) {
				handled = false;
			} else {
				Log.i("insta", "starting gallery : " + lastUri);
				final Intent intent = new Intent("com.cooliris.media.action.REVIEW",
						lastUri);
				startActivity(intent);
			}
		} catch (Exception e) {
			handled = false; // no app found
		}
		return handled;
	}

	/**
	 * Installs the frame callback again and restarts the preview that onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("insta", "onResume");
		setPreviewCallback();
		previewControl.startCameraPreview();
		Log.i("insta",
				"Memory tot:" + Runtime.getRuntime().totalMemory() + " max:"
						+ Runtime.getRuntime().maxMemory());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop disconnected the scanner.
		mediaScannerConnection.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("insta", "onResume");
		Log.i("insta",
				"Memory tot:" + Runtime.getRuntime().totalMemory() + " max:"
						+ Runtime.getRuntime().maxMemory());
	}

	/**
	 * offer never blocks, so a full queue cannot stall the preview callback.
	 */
	private void addToWriteQueue(ByteArray arr) {
		writeQueue.offer(arr);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("insta", "onPause");
		previewControl.stopCameraPreview();
	}

	/**
	 * The camera is released before the scanner disconnects and the media broadcast is sent;
	 * super.onStop runs last.
	 */
	@Override
	protected void onStop() {
		Log.i("insta", "onStop");
		previewControl.stopCamera();
		prepareShutdown();
		super.onStop();
	}

	/**
	 * Releases the rotation and sound helpers that were made once for the life of the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rotationManager.release();
		soundManager.release();
	}

	/**
	 * The disconnect here is undone by the connect in onRestart.
	 */
	private void prepareShutdown() {
		mediaScannerConnection.disconnect();

		// refresh any changes
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		System.gc();
	}

	/**
	 * Decodes into the shared rgbPixels, builds a bitmap, writes it as quality-100 JPEG and asks
	 * the scanner to index it. It returns the path, or "" when opening or writing the file fails;
	 * the writer adds a row only for a non-empty path. Exceptions from decoding or createBitmap
	 * are not caught here and reach the writer loop. The bitmap is recycled in every case.
	 */
	private String writeYuvAsJpg(byte[] yuv, long timestamp,
			RotationManager.Rotation rotation, boolean blackWhite) {
		if (!blackWhite) {
			Util.decodeYUV(rgbPixels, yuv, width, height, rotation);
		} else {
			Util.decodeYUVasBlackWhite(rgbPixels, yuv, width,
					height, rotation);
		}
		String dateAsString = dateFormat.format(timestamp);
		new File(storagePath).mkdirs();
		String fullPath = storagePath + File.separator + dateAsString + ".jpg";

		Bitmap writeToDiskBitmap = null;
		try {
			// R_90 and R_270 give a width by height bitmap; other rotations swap the sides. A
			// 640x480 frame at R_0 becomes 480 wide and 640 tall.
			if (rotation == RotationManager.Rotation.R_270 || rotation == RotationManager.Rotation.R_90) {
				writeToDiskBitmap = Bitmap.createBitmap(rgbPixels, width,
						height, Bitmap.Config.ARGB_8888);
			} else {
				writeToDiskBitmap = Bitmap.createBitmap(rgbPixels, height,
						width, Bitmap.Config.ARGB_8888);
			}
			
			try {
				File destination = new File(fullPath);
				FileOutputStream fos = new FileOutputStream(destination);
				try {
					writeToDiskBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
				} finally {
					fos.close();
				}

				// Scanning is skipped while the scanner is disconnected, so lastUri keeps the
				// older value.
				if (this.mediaScannerConnection.isConnected()) {
					mediaScannerConnection.scanFile(fullPath, null);
				}
			} catch (Exception e) {
				fullPath = "";
				Log.i("insta", "error writing file " + e.getMessage());
				// The toast is posted to the UI thread because this runs on the writer thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								RecorderActivity.this,
								"Could not write to SD card. Make sure it is inserted and USB storage is turned off",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} finally {
			if (writeToDiskBitmap != null) {
				writeToDiskBitmap.recycle();
			}
		}

		return fullPath;
	}

	@Override
	public void onMediaScannerConnected() {
		Log.i("insta", "connected to media scanner");
	}

	/**
	 * Runs once per scanned file; the latest uri is the one the gallery menu opens.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i("insta", "media scan completed " + path + " uri =" + uri);
		this.lastUri = uri;
	}

	/**
	 * Asks for landscape, then picks the layout from the orientation reported in newConfig. It
	 * rebuilds the controls on this same activity instance.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("insta", "onConfigChange");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(R.layout.main); }
		else{
            setContentView(R.layout.main_vert);
        }
		initUiControls();
	}

	/**
	 * Camera and D-pad center keys start capture, and the key still goes on to the default
	 * handling. Each repeated key-down calls startRecording again, which resets snapsInRow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			startRecording();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			stopRecording();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * For a press at 10000 ms following one at 11500 ms: 10000 is not below 9500, so the same
	 * burst continues. A press at 12500 ms gives 10000 < 10500, and a new burst row is created.
	 */
	private void startRecording() {

		// Presses more than 2000 ms after the last press start a new burst row; earlier ones join
		// the current burst.
		if (currentBurstId == -1
				|| currentBurstLastActivity == -1
				|| currentBurstLastActivity < System.currentTimeMillis() - 2000) {
			currentBurstId = dbHelper.addBurst(System.currentTimeMillis());
		}
		currentBurstLastActivity = System.currentTimeMillis();
		snapsInRow.set(0);
		recording.set(true);

		progressText.setText("Taking photos");
	}

	/**
	 * Clearing recording lets the writer thread stop waiting and start draining the queue.
	 */
	private void stopRecording() {
		snapsInRow.set(0);
		recording.set(false);
		progressText.setText("Saving photos");

	}

	private void showLiteStartInfo() {
		String msg = "If you like this app, consider upgrading to the full version.\n";
		showLiteStartInfoSpecific(msg);
	}

	/**
	 * Lists zoom, focus and flash only while their capability flags are true. Before the first
	 * camera init all three are listed. Silent mode is always listed.
	 */
	private void showLiteStartInfoSpecific(String firstLine) {
		String msg = firstLine;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		msg += "With the full version, you will be able to use :\n";
		if (zoomAvail.get()) {
			msg += "- zoom\n";
		}
		if (focusAvail.get()) {
			msg += "- manual focus\n";
		}
		if (flashTorchAvail.get()) {
			msg += "- flash\n";
		}
		msg += "- silent mode ( no shutter sound )\n";
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("Not now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setPositiveButton("Show me in Market",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.dravania.fastburstcamera"));
								startActivity(intent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sends a plain-text problem report through a chooser. The body carries cameraparams with each
	 * ';' separator turned into a line break, giving one parameter per line. A toast appears if no
	 * app can take it.
	 */
	public void reportIssue() {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		String subject = "Reporting problem with Ultra Burst Camera";
		String body = "Please explain the problem you see\n-----------------------------------\n\n-----------------------------------\nTechnical info ( please leave this in email )\n";
		body += cameraparams.replace(";", "\n");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@burstcam.example" });

		try {
			startActivity(Intent.createChooser(emailIntent, "Select email app"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(RecorderActivity.this,
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
