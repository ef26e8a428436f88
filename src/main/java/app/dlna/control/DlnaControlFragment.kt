/*
 * Drives playback of one video on a DLNA renderer and mirrors its state on screen, with an
 * optional local audio track played alongside it. The renderer is read once, when the fragment is
 * built, from the shared DLNAContainer. initViews checks the intent and wires each button so that
 * play, pause, resume, seek, stop and volume calls run as tasks or blocks on the app executor. A
 * main-looper handler polls every 500 ms. Each poll reads the duration (until it is known), the
 * position and the transport state, then posts the progress bar and icon updates back to the UI
 * thread. Polling also keeps the local audio aligned with the renderer and closes the screen when
 * playback stops or the position can no longer be read.
 */
package app.dlna.control

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.ResourceUtils
import app.json.FileLogger
import app.lifecycle.AppContext
import app.ui.base.BaseFragment
import com.quamevel.upnp.KTActivityDLNA
import com.quamevel.upnp.engine.DLNAContainer
import com.quamevel.upnp.engine.MultiPointController
import com.quamevel.vpn.R
import org.cybergarage.upnp.Device
import java.util.Locale

/**
 * The play, pause, resume, seek and stop task classes each receive this fragment, which is why
 * isPlaying, durationSeconds, positionInfo, controller, the poll methods and parseTimeToSeconds
 * are public.
 */
class DlnaControlFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_dlna_control

    private val pauseDrawable: Drawable by lazy {
        ResourceUtils.getTintedDrawable(R.drawable.drawable_dlna_pause, -1)!!
    }
    private val playDrawable: Drawable by lazy {
        ResourceUtils.getTintedDrawable(R.drawable.drawable_dlna_play, -1)!!
    }

    @JvmField var videoUri: Uri? = null
    private var audioUri: String? = null
    @JvmField var isPlaying = false

    @JvmField var durationSeconds = 0
    private val POLL_INTERVAL_MS = 500L
    /**
     * Read once, when the fragment is constructed; a later change of selection in DLNAContainer
     * does not reach this screen.
     */
    private val device: Device? = DLNAContainer.getInstance().selectedDevice
    @JvmField val selectedDevice = device
    @JvmField val controller = MultiPointController()
    private val pollHandler = PollingHandler(Looper.getMainLooper())

    /**
     * Starts empty, so the centre button's first tap sends a fresh play request rather than a
     * resume.
     */
    var positionInfo: String? = ""
    var firstTransportState = "IDLE"

    /**
     * Null when there is no audio URI. Because lazy keeps its first result, reading this before
     * initViews has set audioUri would leave it null for the fragment's whole life.
     */
    val mediaPlayer by lazy {
        audioUri?.let {
            MediaPlayer().apply {
                setDataSource(it)
                setOnPreparedListener {
                    FileLogger.logInfoWithTag("KTFragmentDLNAControl", "media player prepared successfully.")
                }
            }
        }
    }


    /**
     * Both early exits finish the activity and show a toast before any listener is wired, so no
     * control is active without a device and a stream URL.
     */
    override fun initViews(view: View) {
        if (device == null) {
            val activity = this.activity
            if (activity != null) {
                activity.finish()
            }
            Toast.makeText(AppContext.getContext(), "dlna selected device is null", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = this.activity?.intent
        videoUri = if (intent?.data != null) {
            Uri.parse(DlnaUtilsKt.buildStreamUrl(this.activity?.intent?.data!!))
        } else {
            null
        }
        audioUri = this.activity?.intent?.extras?.getString("extra_audio")
        if (videoUri == null) {
            val activity = this.activity
            if (activity != null) {
                activity.finish()
            }
            Toast.makeText(AppContext.getContext(), "dlna video uri is null", Toast.LENGTH_SHORT).show()
            return
        }
        // The audio player is prepared asynchronously, and the audio nudge buttons only become
        // visible when an audio extra was supplied; a failed prepare is swallowed.
        if (audioUri != null) {
            try {
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
            }
            view.findViewById<LinearLayout>(R.id.ly_youtube_audio_control).visibility = View.VISIBLE
            (view.findViewById(R.id.fl_youtube_audio_plus) as FrameLayout).setOnClickListener {
                // Moves the local audio forward or back by half a second to correct sync by hand;
                // seekRelative does nothing while the player is not playing.
                seekRelative(500)
            }
            (view.findViewById(R.id.fl_youtube_audio_minus) as FrameLayout).setOnClickListener {
                seekRelative(-500)
            }
        }
        (activity as KTActivityDLNA).findViewById<TextView>(R.id.tv_navigation_title).text = device.friendlyName
        (view.findViewById(R.id.fl_center_item) as FrameLayout).setOnClickListener {
            if (!isPlaying) {
                if (positionInfo.isNullOrEmpty()) {
                    if (!isPlaying) {
                        AppContext.getExecutor().execute(DlnaPlayTask(this))
                    }
                } else {
                    AppContext.getExecutor().execute(DlnaResumeTask(this))
                }
            } else {
                AppContext.getExecutor().execute(DlnaPauseTask(this))
            }
        }
        (view.findViewById(R.id.fl_land_item_3) as FrameLayout).setOnClickListener {
            view.findViewById<View>(R.id.fl_center_item).performClick()
        }
        (view.findViewById(R.id.fl_left_item) as FrameLayout).setOnClickListener {
            // The skip buttons stay inert until the duration is known. Going back from progress 3
            // gives -2, which is clamped to formatTime(0), "00:00".
            if (durationSeconds > 0) {
                AppContext.getExecutor().execute {
                    val progressSec = view.findViewById<SeekBar>(R.id.sb_dlna_progress).progress
                    val targetSec = progressSec - 5
                    if (targetSec < 0) {
                        seekToTime(formatTime(0))
                    } else {
                        seekToTime(formatTime(targetSec))
                    }
                }
            }
        }
        (view.findViewById(R.id.fl_land_item_1) as FrameLayout).setOnClickListener {
            view.findViewById<View>(R.id.fl_left_item).performClick()
        }
        (view.findViewById(R.id.fl_right_item) as FrameLayout).setOnClickListener {
            if (durationSeconds > 0) {
                AppContext.getExecutor().execute {
                    val progressSec = view.findViewById<SeekBar>(R.id.sb_dlna_progress).progress
                    val durationSec = durationSeconds
                    val targetSec = progressSec + 5

                    // Going forward is capped at five seconds before the end; with a duration of
                    // 120 and progress 117, the target of 122 becomes formatTime(115), "01:55".
                    val timeStr = if (targetSec >= durationSec) {
                        formatTime(durationSec - 5)
                    } else formatTime(targetSec)

                    seekToTime(timeStr)
                }
            }
        }
        (view.findViewById(R.id.fl_land_item_2) as FrameLayout).setOnClickListener {
            view.findViewById<View>(R.id.fl_right_item).performClick()
        }
        // 音量步长为最大音量的 5%
        (view.findViewById(R.id.fl_bottom_item) as FrameLayout).setOnClickListener {
            // With the fallback maximum of 100 the step is 5.0, so a current volume of 3 gives (3
            // - 5.0).toInt() = -2, which is clamped to 0.
            AppContext.getExecutor().execute {
                val maxVolume = getMaxVolume()
                val step = maxVolume * 0.05
                val newVolume = (getCurrentVolume() - step).toInt()
                val clampedVolume = if (newVolume < 0) 0 else newVolume
                controller.setVoice(device, clampedVolume)
            }
        }
        (view.findViewById(R.id.fl_land_item_4) as FrameLayout).setOnClickListener {
            view.findViewById<View>(R.id.fl_bottom_item).performClick()
        }
        (view.findViewById(R.id.fl_top_item) as FrameLayout).setOnClickListener {
            AppContext.getExecutor().execute {
                val maxVolume = getMaxVolume()
                val step = maxVolume * 0.05
                val newVolume = (step + getCurrentVolume()).toInt()
                // Raising from 98 with a maximum of 100 gives 103, which is clamped to 100.
                val clampedVolume = if (newVolume <= maxVolume) newVolume else maxVolume
                controller.setVoice(device, clampedVolume)
            }
        }
        (view.findViewById(R.id.fl_land_item_5) as FrameLayout).setOnClickListener {
            view.findViewById<View>(R.id.fl_top_item).performClick()
        }
        (view.findViewById(R.id.sb_dlna_progress) as SeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the progress updates that pollState sets arrive
                // with fromUser false and are ignored here.
                if (fromUser) {
                    if (durationSeconds > 0) {
                        // Polling stops while dragging so that incoming position updates do not
                        // pull the thumb back.
                        cancelPoll()
                        val timeStr = formatTime(seekBar!!.progress)
                        FileLogger.logInfoWithTag(
                            "KTFragmentDLNAControl",
                            "seek to $timeStr, duration=$durationSeconds"
                        )
                        seekToTime(timeStr)
                        view.findViewById<TextView>(R.id.tv_dlna_progress).text = timeStr
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                schedulePoll()
                val timeStr = formatTime(seekBar!!.progress)
                seekToTime(timeStr)
            }
        })
        updateLayoutOrientation()
        // Starts playback automatically half a second after the views are ready, unless something
        // has already marked it as playing.
        pollHandler.postDelayed({
            if (!isPlaying) {
                AppContext.getExecutor().execute(DlnaPlayTask(this))
            }
        }, 500L)
    }

    override fun getPageName(): String = "KTFragmentDLNAControl"

    /**
     * Order here: stop polling first so that no new executor work is queued, then ask the renderer
     * to stop, then release the local audio player, whose errors are ignored.
     */
    override fun onDestroy() {
        (activity as KTActivityDLNA).findViewById<TextView>(R.id.tv_navigation_title).text = ""
        cancelPoll()
        AppContext.getExecutor().execute(DlnaStopTask(this))
        try {
            mediaPlayer?.reset()
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutOrientation()
    }

    /**
     * A negative reply from the renderer is treated as a failed read and counted as volume 0.
     */
    private fun getCurrentVolume(): Int {
        var vol = controller.getVoice(device)
        if (vol < 0) {
            FileLogger.logInfoWithTag("KTFragmentDLNAControl", "get current volume failed")
            vol = 0
        } else {
            FileLogger.logInfoWithTag("KTFragmentDLNAControl", "get current volume success, volume=$vol")
        }
        return vol
    }

    /**
     * A negative reply falls back to 100, so the 5% volume step is still 5.
     */
    private fun getMaxVolume(): Int {
        var maxVol = controller.getMaxVolumeValue(device)
        if (maxVol < 0) {
            FileLogger.logInfoWithTag("KTFragmentDLNAControl", "get max volume failed")
            maxVol = 100
        } else {
            FileLogger.logInfoWithTag("KTFragmentDLNAControl", "get max volume success, maxVolume=$maxVol")
        }
        return maxVol
    }

    // ==================== 时间格式化 ====================

    private fun formatTime(totalSeconds: Int): String {
        // The value passes through milliseconds and back, so sec equals totalSeconds. For 3725:
        // min 62, hr 1, giving "01:02:05". For 95: "01:35".
        val sec = (totalSeconds * 1000).toLong() / 1000
        val min = sec / 60
        val hr = sec / 3600
        return if (hr > 0) {
            String.format(Locale.ENGLISH, "%02d:%02d:%02d", hr, min - hr * 60, sec - min * 60)
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d", min, sec - min * 60)
        }
    }

    // ==================== 进度条定位 ====================

    private fun seekToTime(timeStr: String) {
        // Every seek stops polling before the seek task is queued, and polling stays off until
        // schedulePoll is called again.
        cancelPoll()
        AppContext.getExecutor().execute(DlnaSeekTask(this, timeStr))
    }

    // ==================== 轮询机制 ====================

    private inner class PollingHandler(looper: Looper) : Handler(looper) {
        /**
         * One message drives a self-repeating loop: each tick queues the work on the executor and
         * then posts the next tick 500 ms later, until cancelPoll removes it.
         */
        override fun handleMessage(msg: Message) {
            // Zero means the duration has not been read yet, so it is requested again on every
            // tick until fetchDuration stores a positive value.
            if (durationSeconds == 0) {
                AppContext.getExecutor().execute { fetchDuration() }
            }
            AppContext.getExecutor().execute { pollState() }
            sendEmptyMessageDelayed(0, POLL_INTERVAL_MS)
        }
    }

    /**
     * Posting while a tick is already pending adds a second chain of ticks, because the handler
     * does not check for a pending message.
     */
    fun schedulePoll() {
        pollHandler.sendEmptyMessageDelayed(0, POLL_INTERVAL_MS)
    }

    fun findViewOrNull(id: Int): View? = view?.findViewById(id)

    fun cancelPoll() {
        pollHandler.removeMessages(0)
    }

    /**
     * Adjusts only the local audio, in milliseconds, and is ignored when there is no player, the
     * player is paused or the player is not prepared.
     */
    private fun seekRelative(ms: Int) {
        try {
            mediaPlayer?.let { mp ->
                if (mp.isPlaying) {
                    mp.seekTo(mp.currentPosition + ms)
                }
            }
        } catch (e: Exception) {
        }
    }

    // ==================== 时间解析 ====================

    fun parseTimeToSeconds(timeStr: String): Int {
        // Accepts "MM:SS" or "HH:MM:SS": "01:02:05" gives 3725. Any other number of parts gives 0,
        // and a part that is not an integer makes toInt throw.
        val parts = timeStr.split(":")
        return when (parts.size) {
            2 -> parts[0].toInt() * 60 + parts[1].toInt()
            3 -> parts[0].toInt() * 3600 + parts[1].toInt() * 60 + parts[2].toInt()
            else -> 0
        }
    }

    // ==================== 转屏适配 ====================

    fun updateLayoutOrientation() {
        // Shows exactly one of the portrait and landscape control groups; it is called from
        // initViews and on every configuration change.
        val isPortrait = activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        requireView().findViewById<ConstraintLayout>(R.id.cl_dlna_control_port).visibility =
            if (isPortrait) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_dlna_control_land).visibility =
            if (isPortrait) View.GONE else View.VISIBLE
    }

    private fun setPlayPauseIcon(drawable: Drawable) {
        val imageView = view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)
        // Compares by reference against the cached lazy drawables, so a poll that finds the state
        // unchanged does not reset the image.
        if (imageView != null && imageView.drawable != drawable) {
            imageView.setImageDrawable(drawable)
        }
    }

    /**
     * Runs on the executor. Only a positive parsed duration is stored, and the bar's maximum and
     * the label are then set on the UI thread through a view post.
     */
    fun fetchDuration() {
        val durationStr = controller.getMediaDuration(device)
        val duration = if (durationStr != null) parseTimeToSeconds(durationStr) else 0
        if (duration > 0) {
            durationSeconds = duration
            view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)?.post {
                view?.findViewById<SeekBar>(R.id.sb_dlna_progress)?.max = duration
                view?.findViewById<TextView>(R.id.tv_dlna_duration)?.text =
                    formatTime(duration)
            }
        }
    }

    private fun pollState() {
        val posStr = controller.getPositionInfo(device)
        // -1 marks a missing reply; parseTimeToSeconds itself never returns a negative value.
        val posSec = if (posStr != null) parseTimeToSeconds(posStr) else -1
        if (posSec >= 0) {
            // The progress bar counts in whole seconds, matching the maximum that fetchDuration
            // sets.
            view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)?.post {
                view?.findViewById<SeekBar>(R.id.sb_dlna_progress)?.progress = posSec
                view?.findViewById<TextView>(R.id.tv_dlna_progress)?.text =
                    formatTime(posSec)
            }
            val state = controller.getTransportState(device)
            // firstTransportState keeps the first state that is seen. A first state of STOPPED shows
            // the fast-exit warning when the screen leaves.
            if (firstTransportState == "IDLE") firstTransportState = state
            FileLogger.logInfoWithTag("KTFragmentDLNAControl", "dlna state is: $state")
            // Either paused state pauses the local audio and switches the button to the play icon.
            if (state == "PAUSED_PLAYBACK" || state == "PAUSED_RECORDING") {
                try {
                    mediaPlayer?.pause()
                } catch (e: Exception) {
                }

                view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)?.post {
                    setPlayPauseIcon(playDrawable)
                }
            } else if (state == "STOPPED") {
                view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)?.post {
                    // Leaves only while the fragment is visible. The warning toast appears when
                    // the first state ever seen was already STOPPED.
                    if (isVisible) {
                        activity?.onBackPressed()
                        if (firstTransportState == "STOPPED") {
                            Toast.makeText(
                                AppContext.getContext(),
                                ResourceUtils.getString(R.string.str_dlna_youtube_fast_exit_warning),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else if (state == "PLAYING") {
                view?.findViewById<ImageView>(R.id.iv_dlna_play_or_pause)?.post {
                    setPlayPauseIcon(pauseDrawable)
                }
                try {
                    // The local audio starts whenever the renderer reports PLAYING and then
                    // follows the renderer's position.
                    mediaPlayer?.let { mp ->
                        if (audioUri != null && !mp.isPlaying) mp.start()
                        if (mp.isPlaying) {
                            // 本地音频与设备进度相差超过 3 秒时重新对齐
                            val localMs = mp.currentPosition
                            // Example: device at 40 s gives 40000; with local audio at 36000 the
                            // gap is 4000, above 3000, so the audio jumps to 42000, two seconds
                            // ahead of the device reading.
                            val deviceMs = posSec * 1000
                            val maxDriftMs = 3000
                            if (Math.abs(deviceMs - localMs) > maxDriftMs) {
                                mp.seekTo(deviceMs + 2000)
                            }
                        }
                        FileLogger.logInfoWithTag(
                            "KTFragmentDLNAControl",
                            "p=$posSec, d=${mp.currentPosition}"
                        )
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            // An unreadable position ends the session: polling is cancelled and the activity
            // finishes on the handler's main thread, since this method runs on the executor.
            pollHandler.post {
                cancelPoll()
                Toast.makeText(
                    AppContext.getContext(),
                    ResourceUtils.getString(R.string.str_dlna_stopped),
                    Toast.LENGTH_SHORT
                ).show()
                activity?.finish()
            }
        }
    }
}
