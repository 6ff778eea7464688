/*
 * Shows the newest 200 children of a Firebase database reference as chat rows. A message gets a
 * right-hand layout when its sender's name equals the current user's name, and a left-hand layout
 * otherwise. For each row, Firebase UI calls populateViewHolder, which passes to bindMessage.
 * bindMessage stamps the message with its database key, fills avatar, sender and relative time,
 * arms the tap-to-translate toggle, renders the HTML body and attaches the report popups. Holders
 * cast the adapter's context to MainActivity for login checks, the mention input and abuse
 * reports, so the adapter must be built with that activity.
 */
package bramerex.nadion.com.chat.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;

import retrofit2.Callback;
import retrofit2.Response;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import bramerex.nadion.com.Browser;
import bramerex.nadion.com.MainActivity;
import bramerex.nadion.com.R;
import bramerex.nadion.com.chat.api.TranslateApiClient;
import bramerex.nadion.com.chat.api.TranslateService;
import bramerex.nadion.com.chat.api.TranslationResponse;
import bramerex.nadion.com.chat.model.ChatMessage;
import bramerex.nadion.com.util.AppUtils;
import bramerex.nadion.com.util.UrlClickMovementMethod;

import java.util.Locale;

public class ChatAdapter extends FirebaseRecyclerAdapter<ChatMessage, ChatAdapter.ChatViewHolder> {
    /**
     * Holders use this to start activities, show toasts and dialogs, and cast to MainActivity, so
     * it must be that activity and not an application context.
     */
    Context context;

    /**
     * getItemViewType compares each sender's name against this to pick the layout; matching is by
     * name only, so any sender with the same name is drawn on the right.
     */
    private String currentUserName;
    String translateKey = "YOUR_TRANSLATE_API_KEY";

    public ChatAdapter(Context context, DatabaseReference ref, String currentUserName) {
        // limitToLast(200) keeps only the most recent 200 messages in the adapter. The layout
        // given here goes unused, because onCreateViewHolder is overridden to pick a layout per
        // view type.
        super(ChatMessage.class, R.layout.item_message_left, ChatViewHolder.class, ref.limitToLast(200));
        this.currentUserName = currentUserName;
        this.context = context;

    }

    /**
     * Parses the stored timestamp as epoch milliseconds, so a non-numeric value throws
     * NumberFormatException. The result is measured against the current clock with second
     * resolution and abbreviated units, so a message sent 120000 ms ago comes out as a short "2
     * minutes ago" style string.
     */
    private CharSequence formatRelativeTime(String timestamp) {
        long then = Long.parseLong(timestamp);
        long now = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_ABBREV_RELATIVE;

        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.SECOND_IN_MILLIS, flags);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView timestampText;
        TextView usernameText;
        TextView translateText;
        TextView replyText;
        EmojiconTextView messageText;
        ImageView userAvatar;
        /**
         * True while messageText shows a translation; bindTranslation resets it so a recycled
         * holder starts on the original text.
         */
        boolean translated = false;

        public ChatViewHolder(View itemView) {
            super(itemView);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            usernameText = (TextView) itemView.findViewById(R.id.username);
            replyText = (TextView) itemView.findViewById(R.id.replyTV);
            translateText = (TextView) itemView.findViewById(R.id.translateTV);
            messageText = (EmojiconTextView) itemView.findViewById(R.id.txtMessage);
            messageText.setUseSystemDefault(true);
            // Links in the message open in the app's Browser activity, with the URL passed under
            // the "intent_extra_url" extra.
            messageText.setMovementMethod(new UrlClickMovementMethod() {
                @Override
                public void onUrlClicked(String url) {
                    Intent browserIntent = new Intent(context, Browser.class);
                    browserIntent.putExtra("intent_extra_url", url);
                    context.startActivity(browserIntent);
                }
            });
            userAvatar = (ImageView) itemView.findViewById(R.id.ivUserChat);


        }

        /**
         * The name and the avatar get the same popup, whose first menu item is the report action.
         * The report dialog opens only for a logged-in user whose report cooldown, as judged by
         * AppUtils, has passed; otherwise a toast explains why. The message captured here is the
         * one reported, so this runs on every bind to keep it in step with the row.
         */
        public void setUserClickListeners(final ChatMessage message) {

            usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.inflate(R.menu.mesage_user_popup);
                        MenuItem reportItem = popupMenu.getMenu().getItem(0);
                        reportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (((MainActivity) context).isLoggedIn()) {
                                    if (AppUtils.isReportCooldownOver(context)) {
                                        showReportDialog(message);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.report_abuse_exceeded), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    Toast.makeText(context, R.string.login_prompt_report, Toast.LENGTH_LONG).show();

                                }
                                return false;
                            }
                        });
                        // The popup is shown through MenuPopupHelper instead of popupMenu.show()
                        // so that setForceShowIcon can make the item icons visible; this relies on
                        // the support menu being a MenuBuilder.
                        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), v);
                        menuPopupHelper.setForceShowIcon(true);
                        menuPopupHelper.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the general error toast reaches only users who are not logged
                        // in; logged-in users get just the stack trace in the log.
                        if (!((MainActivity) context).isLoggedIn()) {

                            Toast.makeText(context, R.string.general_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.inflate(R.menu.mesage_user_popup);
                        MenuItem reportItem = popupMenu.getMenu().getItem(0);
                        reportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (((MainActivity) context).isLoggedIn()) {
                                    if (AppUtils.isReportCooldownOver(context)) {
                                        showReportDialog(message);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.report_abuse_exceeded), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    Toast.makeText(context, R.string.login_prompt_report, Toast.LENGTH_LONG).show();

                                }
                                return false;
                            }
                        });
                        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), v);
                        menuPopupHelper.setForceShowIcon(true);
                        menuPopupHelper.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!((MainActivity) context).isLoggedIn()) {

                            Toast.makeText(context, R.string.general_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Android N and later take the compact mode flag; older releases only have the
         * single-argument form.
         */
        public void setMessageHtml(String html) {
            if (messageText != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    messageText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    messageText.setText(Html.fromHtml(html));
                }
            }
        }

        /**
         * The username, too, is set only when the layout has a timestamp view. The leading ", "
         * makes the time read as a suffix after the name, as in a name followed by ", 5 min. ago".
         */
        public void setTimestampAndUser(String timestamp, final String userName) {
            if (timestampText != null) {

                String date = ", " + formatRelativeTime(timestamp);
                usernameText.setText(userName);
                timestampText.setText(date);

                if (replyText != null) {
                    // Tapping reply inserts a mention of this sender into MainActivity's message
                    // input, for logged-in users only.
                    replyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (((MainActivity) context).isLoggedIn()) {
                                    EmojiconEditText input = ((MainActivity) context).messageInput;
                                    // Selection positions are -1 when the field has none, so they
                                    // are clamped to 0; min and max then also cover a selection
                                    // made backwards.
                                    int selectionStart = Math.max(input.getSelectionStart(), 0);
                                    int selectionEnd = Math.max(input.getSelectionEnd(), 0);
                                    // The selected text, or the cursor position when start equals
                                    // end, is replaced by @'name'. The end index userName.length()
                                    // + 3 counts the at sign and both quotes: for "Bo" the
                                    // inserted "@'Bo'" is 5 characters, 2 + 3.
                                    input.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), "@'" + userName + "'", 0, userName.length() + 3);

                                } else {
                                    Toast.makeText(context, R.string.login_prompt_mention, Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }

        /**
         * Makes the translate label toggle between the original HTML and a translation into the
         * given language code. Each bind resets the state and label. The first tap, or any tap
         * after a failure, sends a request; a tap after a successful translation restores the
         * original without one.
         */
        public void bindTranslation(final String originalHtml, final String messageKey, final String language) {


            if (translateText != null) {

                translated = false;
                // A reply that comes after this holder is bound to another message is dropped.
                translateText.setTag(messageKey);
                translateText.setText(context.getString(R.string.see_translation));
                translateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (translated) {
                            messageText.setText(Html.fromHtml(originalHtml));
                            translateText.setText(context.getString(R.string.see_translation));
                            translated = false;

                        } else {

                            // A new call is built on every tap, sending the message key, the
                            // original HTML, the target language and translateKey.
                            retrofit2.Call<TranslationResponse> call = TranslateApiClient.getClient().create(TranslateService.class).translate(messageKey, originalHtml, language, translateKey);
                            // The label shows progress until the callback replaces it; Retrofit on
                            // Android delivers enqueue callbacks on the main thread, so the views
                            // can be updated there.
                            translateText.setText(context.getString(R.string.translating));

                            call.enqueue(new Callback<TranslationResponse>() {
                                @Override
                                public void onResponse(retrofit2.Call<TranslationResponse> call, Response<TranslationResponse> response) {
                                    if (!messageKey.equals(translateText.getTag())) {
                                        return;
                                    }
                                    // The body is null when the service answers with an error status.
                                    if (response.body() != null && !response.body().getDetected_language().isEmpty() && !response.body().getTranslation().isEmpty()) {
                                        // translated becomes true only here, so the next tap shows
                                        // the original instead of requesting again.
                                        translated = true;
                                        messageText.setText(Html.fromHtml(response.body().getTranslation()));
                                        // Turns the detected language code into its name in the
                                        // device's language, so a detected "de" is labelled German
                                        // on an English device.
                                        String language = new Locale(response.body().getDetected_language()).getDisplayLanguage(context.getResources().getConfiguration().locale);
                                        translateText.setText(context.getString(R.string.see_original) + " (" + language + ")");
                                    } else {
                                        // An empty detected language or empty translation counts
                                        // as a failure, leaving translated false so the next tap
                                        // retries.
                                        translateText.setText(context.getString(R.string.retry_translation));
                                    }
                                }

                                @Override
                                public void onFailure(retrofit2.Call<TranslationResponse> call, Throwable t) {

                                    t.printStackTrace();
                                    Log.e("API ERROR", t.getLocalizedMessage() + " here");
                                    // The log and stack trace are written even for a stale
                                    // request; only the label update is skipped.
                                    if (!messageKey.equals(translateText.getTag())) {
                                        return;
                                    }
                                    translateText.setText(context.getString(R.string.retry_translation));

                                }
                            });

                        }

                    }
                });


            }
        }

        /**
         * Builds a dialog from the report_abuse layout with a radio group of reasons. Send maps
         * the checked button to a reason string, shows a confirmation toast and calls
         * MainActivity.reportAbuse. With nothing checked it shows a toast and returns before
         * reporting, and the dialog still closes, since AlertDialog buttons dismiss it.
         */
        public void showReportDialog(final ChatMessage message) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = ((MainActivity) context).getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.report_abuse, null);
            alertDialog.setView(dialogLayout);
            final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.report_abuse_radio_group);
            alertDialog.setPositiveButton(context.getString(R.string.report_abuse_send_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String reason = "";
                    if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonAbuseBadLanguage) {
                        reason = "bad language";
                        Toast.makeText(context, context.getString(R.string.report_abuse_sent), Toast.LENGTH_LONG).show();

                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonAbuseOffensive) {
                        reason = "offensive";
                        Toast.makeText(context, context.getString(R.string.report_abuse_sent), Toast.LENGTH_LONG).show();

                    } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButtonAbuseSpam) {
                        reason = "spam";
                        Toast.makeText(context, context.getString(R.string.report_abuse_sent), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, context.getString(R.string.report_abuse_nothing_selected), Toast.LENGTH_LONG).show();
                        return;

                    }
                    ((MainActivity) context).reportAbuse(((MainActivity) context).currentUser.getUserid(), message.getUserModel().getUserid(), message.getKey(), message.getMessage(), reason);
                }


            });
            alertDialog.setNegativeButton(context.getString(R.string.report_abuse_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialog.setCancelable(true);
            AlertDialog dialog = alertDialog.create();
            dialog.setTitle(context.getString(R.string.report_abuse_dialog_title));
            dialog.show();
        }

        /**
         * A null URL shows the default person icon, which also replaces an avatar left by a
         * recycled row. Otherwise Glide center-crops the image, cuts it to a circle and sizes it
         * to 35 dp square, converted to pixels because override takes pixels.
         */
        public void loadAvatar(String url) {
            if (url == null) {
                userAvatar.setImageResource(R.drawable.ic_person_36dp);


            } else {
                com.bumptech.glide.Glide.with(userAvatar.getContext())
                        .load(url)
                        .centerCrop()
                        .transform(new CircleCropTransform(userAvatar.getContext()))
                        .override(Math.round(AppUtils.dpToPx(userAvatar.getContext(), 35)), Math.round(AppUtils.dpToPx(userAvatar.getContext(), 35)))

                        .into(userAvatar);
            }
        }
    }

    /**
     * View type 0, the current user's own messages, gets the right-hand layout; every other value
     * gets the left-hand one.
     */
    public ChatViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_message_right, viewGroup, false);

            return new ChatViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_message_left, viewGroup, false);

            return new ChatViewHolder(view);
        }

    }

    /**
     * The key must be set first, because bindTranslation and the report dialog read it from the
     * message. Avatar, sender and time are filled only when both the user model and the timestamp
     * exist.
     */
    protected void bindMessage(ChatViewHolder viewHolder, ChatMessage chatMessage, int position) {
        chatMessage.setKey(getRef(position).getKey());
        if (chatMessage.getUserModel() != null && chatMessage.getTimeStamp() != null) {
            viewHolder.loadAvatar(chatMessage.getUserModel().getPhoto_profile());
            viewHolder.setTimestampAndUser(chatMessage.getTimeStamp(), chatMessage.getUserModel().getName());
        } else {
            // a recycled holder must not keep the last message's sender
            viewHolder.loadAvatar(null);
            viewHolder.usernameText.setText("");
            viewHolder.timestampText.setText("");
        }

        // The target language is the device locale's language code, such as "en".
        viewHolder.bindTranslation(chatMessage.getMessage(), chatMessage.getKey(), context.getResources().getConfiguration().locale.getLanguage());
        // Setting the HTML after bindTranslation means a recycled holder that was showing a
        // translation shows the new message's original text.
        viewHolder.setMessageHtml(chatMessage.getMessage());
        viewHolder.setUserClickListeners(chatMessage);


    }

    /**
     * Returns 0 when the sender's name equals currentUserName and 1 otherwise, including messages
     * with no user model or no name; inflateHolder picks the layout from this value.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = getItem(position);
        if (chatMessage.getUserModel() == null) {
            return 1;
        }

        if (chatMessage.getUserModel().getName() != null) {
            if (chatMessage.getUserModel().getName().equals(currentUserName)) {
                return 0;
            } else {
                return 1;
            }

        } else {
            return 1;
        }
    }

    /**
     * Overridden so holders are built through inflateHolder; ChatViewHolder is an inner class, so
     * it has to be constructed with this adapter as its enclosing instance.
     */
    @Override
    public ChatAdapter.ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    protected void populateViewHolder(ChatAdapter.ChatViewHolder viewHolder, ChatMessage model, int position) {
        bindMessage(viewHolder, model, position);
    }


}
