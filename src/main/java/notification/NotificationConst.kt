package notification

/**
 * The update notifications' channel and id, shared with PushNotifier's update notice: the download
 * replaces that notice.
 */
object NotificationConst {
    const val CHANNEL_ID = "update_channel"
    const val UPDATE_ID = 6636321
}
