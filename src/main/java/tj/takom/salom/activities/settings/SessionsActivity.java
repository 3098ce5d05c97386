/*
 * Lists the account's active sessions and lets the user end other sessions, either one at a time
 * or all together. onCreate builds the whole view tree in code and then calls loadSessions. The
 * tree has a card for the current session with a terminate-all row, a card holding a RecyclerView
 * for the other sessions, and two captions, all hidden until data arrives. WebSocket replies are
 * passed to runOnUiThread before any view is touched. The sessions list is the same instance the
 * adapter reads, so clearing or filling it changes the RecyclerView once notifyDataSetChanged
 * runs. Ending sessions sends one remove request per ID and reloads the whole list after the last
 * reply.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowSessionItem;

import unnamed.BaseActivity;
import unnamed.DateTimeUtils;
import unnamed.DividerDecoration;
import unnamed.ViewUtils;

/**
 * Экран списка сессии.
 */
public class SessionsActivity extends BaseActivity{

    /** Данные остальных (не текущей) сессии. */
    public List<SessionsMethods.Session> sessions = new ArrayList<>();
    /** Адаптер данных к RecyclerView. */
    public SessionAdapter sessionAdapter;
    /** Строка текущей сессии. */
    public RowSessionItem currentSessionRow;
    /** Вью кнопки завершения всех сессии. */
    public TextView terminateAllView;
    /** Вью подпись под блоком текущей сессии. */
    public TextView closeSessionsDesc;
    /** Вью разделитель между блоков текущей сессии и другими сессиями. */
    public View dividerView;
    /** Вью подпись под списка других сессии. */
    public TextView tapSessionDesc;
    /** Карта текущей сессии. */
    public CardView currentSessionCard;
    /** Карта других сессии. */
    public CardView otherSessionsCard;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.active_sessions),true);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        // padding is 10 scaled units and is shared by the titles, captions and terminate row;
        // wrapHeightHorizontalMargin (5 units) becomes the top margin of both cards.
        int padding = AppController.scaleCeil(10);
        int wrapHeightHorizontalMargin = AppController.scaleCeil(5);

        NestedScrollView scrollView = new NestedScrollView(this);
        RecyclerView sessionLV;
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        // Blocking descendant focus means no child, such as the RecyclerView, can take focus and
        // scroll the page to itself when its data loads.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout contentLayout = new LinearLayout(this);
        scrollView.addView(contentLayout, ViewUtils.createFrameMatchParams());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //card current session

        currentSessionCard = new CardView(this);
        LinearLayout.LayoutParams currentCardChatLayoutPrams = ViewUtils.createWrapHeightLinear();
        currentCardChatLayoutPrams.setMargins(0,wrapHeightHorizontalMargin,0,0);
        // The same params object is reused for otherSessionsCard, so both cards share width, wrap
        // height and the 5-unit top margin.
        contentLayout.addView(currentSessionCard, currentCardChatLayoutPrams);

        currentSessionCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        currentSessionCard.setCardElevation(AppController.scaleCeil(1));
        currentSessionCard.setRadius(0);
        // Both cards and both captions start GONE. fillSessionRow reveals this card only when the
        // server reports a current session, and handleSessionsResponse decides on the rest.
        currentSessionCard.setVisibility(View.GONE);

        LinearLayout currentSessionLayout = new LinearLayout(this);
        currentSessionCard.addView(currentSessionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        currentSessionLayout.setOrientation(LinearLayout.VERTICAL);

        TextView currentSessionTitle = new TextView(this);
        currentSessionLayout.addView(currentSessionTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // currentSessionRow is filled directly by fillSessionRow rather than through the adapter,
        // because the current session never enters the sessions list.
        currentSessionLayout.addView(currentSessionRow = new RowSessionItem(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1-pixel divider between the current-session row and the terminate-all row; it is
        // hidden when there are no other sessions.
        currentSessionLayout.addView(dividerView = new View(this), ViewGroup.LayoutParams.MATCH_PARENT, 1);

        currentSessionTitle.setTextColor(theme.getColor("key_tamosColor"));
        currentSessionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        currentSessionTitle.setText(R.string.current_session);
        currentSessionTitle.setPadding(padding, padding, padding, padding);

        dividerView.setBackgroundColor(theme.getColor("key_deviderGrey"));

        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
        currentSessionLayout.addView(terminateAllView = new TextView(this), -1, -2);

        terminateAllView.setText(R.string.terminate_all_sessions);
        terminateAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        terminateAllView.setPadding(padding, padding, padding, padding);
        terminateAllView.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        terminateAllView.setClickable(true);
        terminateAllView.setFocusable(true);
        terminateAllView.setTypeface(ViewUtils.getRobotoTypeface());
        terminateAllView.setTextColor(AppController.getColorRes(R.color.red));
        // Only opens a confirmation dialog; no request is sent until the user presses OK.
        terminateAllView.setOnClickListener(this::showTerminateAllDialog);

        contentLayout.addView(closeSessionsDesc = new TextView(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeSessionsDesc.setTextColor(theme.getColor("key_greyColor"));
        closeSessionsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeSessionsDesc.setTypeface(typeface);
        closeSessionsDesc.setText(R.string.close_sess_desc);
        closeSessionsDesc.setPadding(padding, AppController.scaleCeil(8), padding, padding);
        closeSessionsDesc.setVisibility(View.GONE);

        contentLayout.addView(otherSessionsCard = new CardView(this), currentCardChatLayoutPrams);

        otherSessionsCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        otherSessionsCard.setCardElevation(AppController.scaleCeil(1));
        otherSessionsCard.setRadius(0);
        otherSessionsCard.setVisibility(View.GONE);

        LinearLayout otherSessionLayout = new LinearLayout(this);
        otherSessionsCard.addView(otherSessionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        otherSessionLayout.setOrientation(LinearLayout.VERTICAL);

        TextView otherSessionsTitle = new TextView(this);
        otherSessionLayout.addView(otherSessionsTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        otherSessionsTitle.setTextColor(theme.getColor("key_tamosColor"));
        otherSessionsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        otherSessionsTitle.setText(R.string.active_sessions);
        otherSessionsTitle.setPadding(padding, padding, padding, padding);

        otherSessionLayout.addView(sessionLV = new RecyclerView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sessionLV.setLayoutManager(new LinearLayoutManager(this));
        sessionLV.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), 0));
        // The adapter receives the sessions field itself, so later clear and add calls on sessions
        // change the adapter's items directly.
        sessionAdapter = new SessionAdapter(sessions);
        sessionLV.setAdapter(sessionAdapter);

        contentLayout.addView(tapSessionDesc = new TextView(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tapSessionDesc.setTextColor(theme.getColor("key_greyColor"));
        tapSessionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tapSessionDesc.setTypeface(typeface);
        tapSessionDesc.setText(R.string.tap_sess_to_terminate);
        tapSessionDesc.setPadding(padding, AppController.scaleCeil(8), padding, padding);
        tapSessionDesc.setVisibility(View.GONE);

        // Loading starts only after every view the response handler touches has been created.
        loadSessions();
    }

    /**
     * Очищаем список и заново запрашиваем сессии с сервера.
     */
    public final void loadSessions(){
        // When the connection check fails, this returns before clearing, so the rows already shown
        // stay as they were.
        if(!ViewUtils.checkServerConnectionOrShowDialog(this)){
            return;
        }

        // Clearing and notifying first removes the old rows, because handleSessionsResponse
        // appends to this list. Without the clear, a reload after a removal would show the
        // remaining sessions twice.
        sessions.clear();
        if(sessionAdapter != null){
            sessionAdapter.notifyDataSetChanged();
        }
        // The isShowing check avoids a second show when this is a reload after removeSessions,
        // which has already shown the dialog.
        if(!progressDialog.isShowing())progressDialog.show();

        // The reply goes to onSessionsResult, which posts the real handling to the UI thread.
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetSessions, new SessionsMethods.Request.GetSession(), object ->
                onSessionsResult(object));
    }

    private void showTerminateAllDialog(View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.sessions_terminate_desc);
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());
        alertDialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> terminateAllConfirmed(dialogInterface, i));
        AlertDialog aD = alertDialogBuilder.create();
        aD.show();
    }

    private void terminateAllConfirmed(DialogInterface dialogInterface, int i){
        dialogInterface.dismiss();
        // Only non-current sessions are in sessions, so the current one is never included. With
        // three other sessions, sessionsIDs gets three entries in list order.
        final int sessionCount = sessions.size();
        final String[] sessionsIDs = new String[sessionCount];
        int index = 0;
        for(SessionsMethods.Session session : sessions){
            sessionsIDs[index] = session.sessionID;
            index++;
        }

        // With no other sessions, nothing is sent and no progress dialog appears.
        if(sessionCount > 0) {
            removeSessions(sessionsIDs);
        }
    }

    private void onSessionsResult(final WSObjects.WSObject object){
        runOnUiThread(() -> handleSessionsResponse(object));
    }

    private void handleSessionsResponse(WSObjects.WSObject object){
        // Drops a reply that arrives while the screen is finishing or destroyed, so no view or
        // dialog is touched on a dead activity.
        if(isFinishing() || isDestroyed()) return;
        progressDialog.dismiss();

        // Any reply that is not a GetSession result skips the list entirely and shows the retry
        // message instead.
        if(object instanceof SessionsMethods.Request.GetSession.Result){

            for(SessionsMethods.Session session : ((SessionsMethods.Request.GetSession.Result) object).sessions){

                // The current session fills the fixed top row and never enters the list. For
                // example, three sessions with one current give one top row and two list rows. If
                // no session is current, the top card stays hidden.
                if(session.isCurrent){
                    fillSessionRow(currentSessionRow, session, true);
                } else {
                    sessions.add(session);
                }

            }

            // Visibility is decided by the other-session count alone; the top card's visibility is
            // set separately in fillSessionRow.
            if(sessions.size() > 0){
                terminateAllView.setVisibility(View.VISIBLE);
                otherSessionsCard.setVisibility(View.VISIBLE);
                closeSessionsDesc.setVisibility(View.VISIBLE);
                tapSessionDesc.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                terminateAllView.setVisibility(View.GONE);
                otherSessionsCard.setVisibility(View.GONE);
                closeSessionsDesc.setVisibility(View.GONE);
                tapSessionDesc.setVisibility(View.GONE);
            }

            if(sessionAdapter != null){
                sessionAdapter.notifyDataSetChanged();
            }

        } else {
            ViewUtils.showAlertDialog(this,null,getString(R.string.request_error_repeat),true);
        }
    }

    /**
     * Завершаем сессии.
     * @param ids Идентификаторы сессии.
     */
    public final void removeSessions(final String[] ids){
        progressDialog.show();

        // Счётчик полученных ответов; после последнего обновляем список или показываем ошибку
        int[] counter = new int[1];
        // Each reply increments counter[0]. An int array is used because the lambda can only
        // capture an effectively final variable but may change its element.
        counter[0] = 0;
        for (String id : ids) {

            // All requests go out at once without waiting for each other, so replies may arrive in
            // any order.
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestRemoveSession, new SessionsMethods.Request.RemoveSession(id), object ->
                    onRemoveSessionResult(counter, ids, object));
        }
    }

    private void onRemoveSessionResult(int[] counter, String[] ids, WSObjects.WSObject object){
        // The count is read before posting to the UI thread, so each runnable knows which reply it
        // was. Only the reply that makes received equal ids.length acts: with three IDs, the first
        // two replies do nothing.
        final int received = ++counter[0];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outcome depends only on the type of that last reply; earlier replies are not
                // inspected.
                if(object instanceof SessionsMethods.Request.RemoveSession.Result){

                    if(received == ids.length) {
                        // Reloads through loadSessions, which keeps the progress dialog up and
                        // refills the list; the dialog is dismissed when the new list arrives.
                        refreshSessions(SessionsActivity.this);
                    }

                } else {
                    if(received == ids.length) {
                        progressDialog.dismiss();
                        ViewUtils.showAlertDialog(SessionsActivity.this,getString(R.string.error),getString(R.string.error_remove_session), false);
                    }
                }
            }
        });
    }

    /**
     * Заполняем строки с данными сессии.
     * @param row Вью строку сессии.
     * @param session Данные сессии.
     * @param isCurrent Текущая сессия ил нет.
     */
    public final void fillSessionRow(RowSessionItem row, SessionsMethods.Session session, boolean isCurrent){
        // The title is the app name, the upper-cased platform (empty when null) and appVersion,
        // joined by single spaces. For example, platform "web" appears as "WEB" between the other
        // two.
        row.titleText.setText(String.format("%s %s %s", getText(R.string.app_name), session.platform != null ? session.platform.toUpperCase() : "", session.appVersion));
        row.subtitleText.setText(session.deviceName != null ? session.deviceName : getString(R.string.unknown));

        // The current session always shows the online text, while other sessions replace it with a
        // relative time.
        String statusText = getString(R.string.online);

        if(isCurrent){
            currentSessionCard.setVisibility(View.VISIBLE);
        } else {
            // Prefers lastActive, then createdAt, then the present time. The boxed values are
            // unboxed to double and truncated to long milliseconds, so 1.5e12 becomes
            // 1500000000000.
            long dateMilis = session.lastActive != null ? (long)(double)session.lastActive : session.createdAt != null ?
                    (long)(double)session.createdAt : System.currentTimeMillis();

            statusText = DateTimeUtils.getRelativeTime(dateMilis).toString();

            // Only non-current rows become tappable, and tapping asks for confirmation before
            // ending that one session.
            row.setOnClickListener(view -> showTerminateSessionDialog(session, view));
            row.rowContainer.setClickable(true);
            row.rowContainer.setFocusable(true);
            row.rowContainer.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        }

        row.statusText.setText(statusText);

        row.detailText.setText(session.ip);
    }

    private void showTerminateSessionDialog(SessionsMethods.Session session, View view){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.terminate_session);
        alertDialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> terminateSessionConfirmed(session, dialogInterface, i));
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog aD = alertDialogBuilder.create();
        aD.show();
    }

    private void terminateSessionConfirmed(SessionsMethods.Session session, DialogInterface dialogInterface, int i){
        // The check comes after confirmation, so an offline tap sends nothing and shows no
        // progress dialog.
        if(!ViewUtils.checkServerConnectionOrShowDialog(this)){
            return;
        }

        // With a one-element array, the only reply is also the last, so it alone decides between a
        // reload and the error dialog.
        removeSessions(new String[]{session.sessionID});
    }

    public static void refreshSessions(SessionsActivity sessionsActivity) {
        sessionsActivity.loadSessions();
    }

    /**
     * Классы для создание и соединение строок списка сессиями адаптером.
     */
    public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

        /** Данные сессии. */
        public List<SessionsMethods.Session> items;

        /**
         * Конструктор для сообщение адаптером данных.
         * @param items Данные сессии.
         */
        public SessionAdapter(List<SessionsMethods.Session> items){
            // Keeps the caller's list reference rather than a copy; the activity passes its
            // sessions field.
            this.items = items;
        }

        /**
         * Создаем строки списка.
         * @param parent ViewParent.
         * @param viewType Тип строки.
         * @return Возвращаем созданный строки, там оболочки.
         */
        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a fresh RowSessionItem; the view type is ignored because all rows look
            // alike.
            return new SessionViewHolder(new RowSessionItem(SessionsActivity.this));
        }

        /**
         * Соединеняем строку с данными текущего индекса.
         * @param holder Оболочка строки.
         * @param position Индекс обладаемый данные.
         */
        @Override
        public void onBindViewHolder(SessionAdapter.SessionViewHolder holder, int position) {
            final RowSessionItem row = (RowSessionItem) holder.itemView;
            // Binds through fillSessionRow with isCurrent false, which also attaches the
            // tap-to-terminate listener. Because rows are recycled, each bind replaces the text
            // and listener with those of the new position.
            bindSessionRow(SessionsActivity.this, row, items.get(position), false);
        }

        /**
         * Возвращаем количество данных.
         */
        @Override
        public int getItemCount() {
            // Reads the shared list's size, so after a clear the count is zero until the next
            // notify refills the view.
            return items.size();
        }

        public class SessionViewHolder extends RecyclerView.ViewHolder {

            public SessionViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    public static void bindSessionRow(SessionsActivity sessionsActivity, RowSessionItem row, SessionsMethods.Session item, boolean isCurrent) {
        // Static bridge the adapter uses to reach fillSessionRow on the given activity.
        sessionsActivity.fillSessionRow(row, item, isCurrent);
    }
}
