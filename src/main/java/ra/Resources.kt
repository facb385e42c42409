package ra

import top.fenvolin.quiz.R

object Layouts {
    const val fragmentSubs = R.layout.fragment_subs
    const val dialogBuyCategory = R.layout.dialog_buy_category
    const val dialogMoreApps = R.layout.dialog_more_apps
}

object Strings {
    const val buyCategoryButton = R.string.buy_category_button
    const val buyCategoryTitle = R.string.buy_category_title
    const val buyCategoryDescription = R.string.buy_category_description
    const val notification_channel_id = R.string.notification_channel_id
    const val lives_notification_title = R.string.lives_notification_title
    const val lives_notification_text = R.string.lives_notification_text
    const val return_notification_title = R.string.return_notification_title
    const val return_notification_text = R.string.return_notification_text
}

object Drawables {
    const val notification_icon = R.drawable.notification_icon
}

/** Colour values (ARGB), not resource ids. */
object Colors {
    const val revealColor = 0x80FFC107.toInt()
    const val notification_color = 0xFF3F51B5.toInt()
}
