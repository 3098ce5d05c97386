package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tj.takom.salom.chat.GroupAdminTest.tap;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChangeChannelTypeActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.ChatDetailsActivity;
import tj.takom.salom.activities.chat.CreateRoleActivity;
import tj.takom.salom.activities.chat.EditChatDetailsActivity;
import tj.takom.salom.activities.chat.EditRoleActivity;
import tj.takom.salom.activities.chat.SelectUserFromChannelActivity;
import tj.takom.salom.widgets.rows.RowPermissionItem;
import tj.takom.salom.widgets.rows.RowProfileItem;
import unnamed.BlockManager;
import unnamed.ChatManager;

/** A group admin's edit screen: a role created, its permissions changed, a member given it, the role deleted; the group made private. */
public class GroupRolesTest extends ChatScreenTest {
    String cid;
    EditChatDetailsActivity edit;

    JsonObject group() {
        try {
            return b.call("channel.get", Map.of("channelIds", List.of(cid))).getAsJsonArray("channels").get(0).getAsJsonObject();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the role of this name from the edit screen once it is listed there. */
    EditRoleActivity openRole(String name) {
        waitUntil(name + " listed", () -> findAll(edit.getWindow().getDecorView(), android.widget.TextView.class).stream().anyMatch(t -> name.contentEquals(t.getText())));
        tap(edit.getWindow().getDecorView(), name);
        return Robolectric.buildActivity(EditRoleActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    /** B makes a group with A and the others and applies this update; A opens the group's edit screen from the chat. */
    void openEdit(Map<String, ?> update, String... others) throws Exception {
        List<String> members = new ArrayList<>(List.of(ChatManager.getAccountId()));
        members.addAll(List.of(others));
        cid = b.call("channel.create", Map.of("channelType", "Group", "title", "Team", "recipients", members)).get("id").getAsString();
        Map<String, Object> request = new HashMap<>(update);
        request.put("id", cid);
        b.call("channel.update", request);
        ChatActivity chat = open(cid);
        chat.actionBarRow.performClick();
        ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        tap(details.getWindow().getDecorView(), details.getString(R.string.edit));
        edit = Robolectric.buildActivity(EditChatDetailsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        waitUntil("the admin's cards", () -> edit.adminCard.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rolesAndPrivacy() throws Exception {
        signInBoth();
        String cat = GroupAdminTest.signIn(new Client("+12025550166"), "Cat");
        openEdit(Map.of("recipientsChangeRole", Map.of(ChatManager.getAccountId(), "@administrator")), cat);

        tap(edit.getWindow().getDecorView(), edit.getString(R.string.add_new_role));
        CreateRoleActivity create = Robolectric.buildActivity(CreateRoleActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        create.roleNameInput.setText("mods");
        shadowOf(create).clickMenuItem(5);
        waitUntil("the role", () -> group().getAsJsonObject("roles").has("@mods"));
        int all = group().getAsJsonObject("roles").getAsJsonObject("@mods").getAsJsonArray("permissions").size();

        EditRoleActivity role = openRole("@mods");
        findAll(role.getWindow().getDecorView(), RowPermissionItem.class).stream().filter(View::isEnabled).findFirst().get().switchView.toggle();
        shadowOf(role).clickMenuItem(5);
        waitUntil("a permission fewer", () -> group().getAsJsonObject("roles").getAsJsonObject("@mods").getAsJsonArray("permissions").size() == all - 1);

        role = openRole("@mods");
        tap(findAll(role.getWindow().getDecorView(), RowProfileItem.class).get(0), role.getString(R.string.add_members));
        Intent picker = started(role, SelectUserFromChannelActivity.class);
        SelectUserFromChannelActivity users = Robolectric.buildActivity(SelectUserFromChannelActivity.class, picker).setup().get();
        waitUntil("Cat to pick", () -> findAll(users.getWindow().getDecorView(), android.widget.TextView.class).stream().anyMatch(t -> "Cat".contentEquals(t.getText())));
        tap(users.getWindow().getDecorView(), "Cat");
        shadowOf(users).clickMenuItem(5);
        shadowOf(role).receiveResult(picker, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        waitUntil("Cat a mod", () -> "@mods".equals(group().getAsJsonObject("recipients").getAsJsonObject(cat).get("role").getAsString()));

        shadowOf(openRole("@mods")).clickMenuItem(4);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the role deleted", () -> !group().getAsJsonObject("roles").has("@mods"));
        // The edit screen, open all along, still follows the group after the role screens closed.
        waitUntil("the role gone from the edit screen", () -> findAll(edit.getWindow().getDecorView(), android.widget.TextView.class).stream().noneMatch(t -> "@mods".contentEquals(t.getText())));

        edit.typeRow.performClick();
        ChangeChannelTypeActivity type = Robolectric.buildActivity(ChangeChannelTypeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        type.privateRadio.performClick();
        type.linkInput.setText("team.link");
        waitUntil("the link checked", () -> type.urlAvailable);
        shadowOf(type).clickMenuItem(1);
        waitUntil("the group private", () -> group().has("isPrivate") && group().get("isPrivate").getAsBoolean());
        assertTrue(type.isFinishing());
    }

    /** Choosing the private type shows the group's invite link with its copy and share actions. */
    @Test
    public void privateTypeShowsTheInviteLink() throws Exception {
        signInBoth();
        openEdit(Map.of("recipientsChangeRole", Map.of(ChatManager.getAccountId(), "@administrator")));
        edit.typeRow.performClick();
        ChangeChannelTypeActivity type = Robolectric.buildActivity(ChangeChannelTypeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        type.privateRadio.performClick();
        assertTrue("the link input shown", type.linkInput.isShown());
        assertTrue("the link description shown", type.descriptionView.isShown());
        tap(type.getWindow().getDecorView(), type.getString(R.string.copy_link));
        assertEquals(type.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        assertTrue(findAll(type.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> t.isShown() && type.getString(R.string.share_link).contentEquals(t.getText())));
    }

    /** A role holding permission 1 without its dependants can still grant permission 1 to another role. */
    @Test
    public void grantingPermissionOneWithoutItsDependants() throws Exception {
        signInBoth();
        openEdit(Map.of("rolesAdd", Map.of("@leads", List.of(1, 9), "@helpers", List.of(9)),
                "recipientsChangeRole", Map.of(ChatManager.getAccountId(), "@leads")));
        EditRoleActivity role = openRole("@helpers");
        RowPermissionItem one = findAll(role.getWindow().getDecorView(), RowPermissionItem.class).stream()
                .filter(r -> BlockManager.getPermissionTitle(role, 1).contentEquals(r.titleView.getText())).findFirst().get();
        one.performClick();
        assertTrue(one.switchView.isChecked());
        shadowOf(role).clickMenuItem(5);
        waitUntil("permission 1 granted", () -> group().getAsJsonObject("roles").getAsJsonObject("@helpers").getAsJsonArray("permissions").contains(new JsonPrimitive(1)));
    }
}
