/*
 * Shows the support chat. The layout's title bar gets the chat heading and a back button, and
 * every message from SupportChat.messages() becomes a padded TextView in the chat_messages
 * container.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.h.k.l.z.android.R
import app.h.k.l.z.android.ui.activities.HomeActivity
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.TitleBarListener
import supportchat.SupportChat

/**
 * Support chat screen: a back title bar over the messages the chat service gives.
 */
class ChatFragment : Fragment(), TitleBarListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleBar = view.findViewById<AMSTitleBar>(R.id.ams_title_bar)
        titleBar.setTitleBarHeading(getString(R.string._chatwithus))
        titleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
        titleBar.setTitleBarListener(this)
        val messages = view.findViewById<LinearLayout>(R.id.chat_messages)
        // The messages are read once per view, so later messages appear only when the view is
        // created again.
        for (message in SupportChat.messages()) {
            val text = TextView(requireContext())
            text.text = message
            // Padding is given in pixels, so it looks smaller on denser screens.
            text.setPadding(32, 16, 32, 16)
            messages.addView(text)
        }
    }

    /**
     * Because of the safe cast, the back button does nothing on a host other than HomeActivity.
     */
    override fun onTitleBarLeftClick(option: AMSTitleBar.TitleBarOptions) {
        (requireActivity() as? HomeActivity)?.handleLeftButtonClick(option, this)
    }
}
