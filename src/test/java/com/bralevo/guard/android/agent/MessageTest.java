/*
 * Robolectric tests cover the home screen's message tab, the chat screen, the contacts page and
 * the invitation list. Conversations are made through EMChatManager: chatFrom logs in as another
 * id, sends one text to the agent and logs out, and clearAgentChats deletes all of the agent's
 * conversations before each test. messageTab logs in through the app, builds HomeActivity from the
 * intent the login starts and keeps its controller in homeScreen, so tests can pause and resume
 * the home screen to refresh the list. Invitation tests read rows below a refresh header and check
 * their effect through the teacher management list of a school.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.ChatActivity;
import com.bralevo.guard.android.agent.activity.EducationActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.InvitateTeacherDetailActivity;
import com.bralevo.guard.android.agent.activity.MessageYaoQingActivity;
import com.bralevo.guard.android.agent.activity.TeacherManageActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageTest extends AppTestBase {

	/** The seed account's chat id and password (user/login's ruankoID, ruankoPwd). */
	private static final String HX = "agent1", HX_PWD = "hx123456";
	/**
	 * Any error in a login or send fails the test with the callback's message.
	 */
	private static final EMCallBack OK = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
			throw new AssertionError(message);
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** The chat stand-in lives for the whole run: the agent starts each test with no conversations. */
	@Before
	public void clearAgentChats() {
		// The manager is one instance shared by all tests, so the agent logs in, clears its
		// conversations and logs out again.
		EMChatManager m = EMChatManager.getInstance();
		m.login(HX, HX_PWD, OK);
		// The keys are copied first so the loop never walks the map it is deleting from.
		for (String name : new ArrayList<String>(m.getAllConversations().keySet())) {
			m.deleteConversation(name, false, true);
		}
		m.logout(null);
	}

	/** Someone writes to the agent from the other side (a teacher's app, the service). */
	private static void chatFrom(String from, String text) throws InterruptedException {
		EMChatManager m = EMChatManager.getInstance();
		// Every sender logs in with the agent's password, so any id can be used as a sender.
		m.login(from, HX_PWD, OK);
		m.sendMessage(EMMessage.createTxtSendMessage(text, HX), OK);
		m.logout(null);
		Thread.sleep(5);
	}

	/**
	 * The controller is kept so tests can pause and resume the home screen, which makes the
	 * conversation list refresh.
	 */
	private ActivityController<HomeActivity> homeScreen;

	/** Logs in, opens the home screen as the login does, and goes to the 消息 tab. */
	private HomeActivity messageTab() {
		// login returns the login screen, and its next started intent is the one that opens the
		// home screen.
		Intent next = shadowOf(login("13800138000", "123456")).getNextStartedActivity();
		homeScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
		HomeActivity home = homeScreen.get();
		tap(home, R.id.tab_message);
		waitFor(() -> conversations(home) != null && conversations(home).getAdapter() != null);
		return home;
	}

	private static ListView conversations(HomeActivity home) {
		return (ListView) home.findViewById(R.id.message_message_list);
	}

	/**
	 * Rows with a null item are skipped, and each remaining row is built to read the given text
	 * view.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) {
				names.add(text(list.getAdapter().getView(i, null, list), id));
			}
		}
		return names;
	}

	private static int rowOf(ListView list, String userName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item here is an EMConversation; an id that is never found ends the test with
			// "no row".
			if (((EMConversation) list.getAdapter().getItem(i)).getUserName().equals(userName)) {
				return i;
			}
		}
		throw new AssertionError("no row " + userName);
	}

	private static void tapRow(ListView list, int position) {
		// A real row view is passed so the click listener gets a view at that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String unreadLabel(HomeActivity home) {
		TextView label = (TextView) home.findViewById(R.id.unread_msg_number);
		// A hidden badge counts as the empty string, so tests can assert "" when nothing is
		// unread.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	@Test
	public void messageTabListsConversationsNewestFirstWithTheirNamesAndSearchFiltersThem() throws Exception {
		chatFrom("t1", "家长会几点开始？");
		// A sender without a looked-up name is listed by its id, as t1x is.
		chatFrom("t1x", "在吗");
		chatFrom("kefu", "欢迎使用");
		chatFrom("admin", "系统维护通知");
		// The newest is listed first, so bind, admin and kefu lead with fixed labels, and t1 ends
		// up last.
		chatFrom("bind", "新的邀请信息");
		HomeActivity home = messageTab();
		ListView list = conversations(home);
		// "t1" comes after "t1x": its name is still asked for
		assertEquals(List.of("邀请消息", "系统消息", "阳光客服", "t1x", "王丽华"), rows(list, R.id.tv_name));
		View last = list.getAdapter().getView(4, null, list);
		assertEquals("家长会几点开始？", text(last, R.id.tv_message));
		assertEquals("1", text(last, R.id.tv_unread));
		// Five senders sent one message each, so the badge totals 5 and the last row shows 1.
		assertEquals("5", unreadLabel(home));

		// Typing filters by the shown name, and clearing the field brings back all five rows.
		type(home, R.id.query, "王");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("王丽华"), rows(list, R.id.tv_name));
		tap(home, R.id.search_clear);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void searchWithoutTheNamesAfterAnExpiredLoginKeepsTheTab() {
		Intent next = shadowOf(login("13800138000", "123456")).getNextStartedActivity();
		// After server.reset the tab's name lookup answers with 请登录, yet the search box still
		// works and shows its clear button.
		server.reset();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		tap(home, R.id.tab_message);
		waitForToast("请登录");
		type(home, R.id.query, "王");
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_clear).getVisibility());
	}

	@Test
	public void tappingAConversationOpensItsChatOrTheInvitationsAndOwnIdIsRefused() throws Exception {
		chatFrom("t2", "李老师的消息");
		chatFrom("bind", "新的邀请信息");
		// Sending from the agent's own id makes a conversation with itself.
		chatFrom(HX, "自己的备忘");
		HomeActivity home = messageTab();
		ListView list = conversations(home);

		tapRow(list, rowOf(list, HX));
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		// The own-id row only raises a toast and starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		tapRow(list, rowOf(list, "bind"));
		assertEquals(MessageYaoQingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening the invitation row also marks its conversation read.
		assertEquals(0, EMChatManager.getInstance().getConversation("bind").getUnreadMsgCount());

		tapRow(list, rowOf(list, "t2"));
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t2", chat.getStringExtra("userId"));
		// The chat intent carries the sender's id and the teacher name looked up for it.
		assertEquals("李建国", chat.getStringExtra("TeacherName"));

		// Opening a chat with the agent's own id directly finishes at once with the same toast.
		ChatActivity self = open(new Intent().putExtra("userId", HX), ChatActivity.class);
		assertTrue(self.isFinishing());
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressDeletesAConversationWithOrWithoutItsMessages() throws Exception {
		chatFrom("t3", "张老师的消息");
		chatFrom("t4", "刘老师的消息");
		HomeActivity home = messageTab();
		ListView list = conversations(home);
		assertEquals("2", unreadLabel(home));

		// This choice removes the conversation from the manager and drops the badge from 2 to 1.
		deleteByLongPress(list, "t3", "删除会话和聊天记录");
		assertEquals(List.of("刘芳"), rows(list, R.id.tv_name));
		assertEquals("1", unreadLabel(home));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("t3"));

		deleteByLongPress(list, "t4", "删除会话");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", unreadLabel(home));
		// The t3 conversation got by id has no messages left, while the option without records
		// keeps t4's one message.
		assertEquals(0, EMChatManager.getInstance().getConversation("t3").getAllMessages().size());
		assertEquals(1, EMChatManager.getInstance().getConversation("t4").getAllMessages().size());
	}

	private static void deleteByLongPress(ListView list, String userName, String choice) {
		// The list is measured and laid out at 480x800 so that it has child views; the child index
		// is the adapter position minus the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(rowOf(list, userName) - list.getFirstVisiblePosition());
		assertTrue(row.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// If the choice is missing, index stays -1; with duplicates, the last match wins.
		int index = -1;
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (choice.equals(menu.getListView().getAdapter().getItem(i).toString())) {
				index = i;
			}
		}
		shadowOf(menu).clickOnItem(index);
	}

	@Test
	public void chatShowsTheConversationSendsATextAndThenHeadsTheMessageTab() throws Exception {
		chatFrom("t5", "陈老师的消息");
		chatFrom("t6", "赵老师的消息");
		HomeActivity home = messageTab();
		ListView list = conversations(home);
		tapRow(list, rowOf(list, "t5"));
		ChatActivity chat = open(shadowOf(home).getNextStartedActivity(), ChatActivity.class);
		assertEquals("陈静", ((TextView) chat.findViewById(R.id.title_textView)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(List.of("陈老师的消息"), rows(messages, R.id.tv_chat_content));

		// An empty input raises a toast instead of sending.
		tap(chat, R.id.btn_send);
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_sendmessage, "收到，谢谢");
		tap(chat, R.id.btn_send);
		assertEquals(List.of("陈老师的消息", "收到，谢谢"), rows(messages, R.id.tv_chat_content));
		// The sent text is appended below the received one, with the sender label 我, and the input
		// is cleared.
		assertEquals(List.of("陈静", "我"), rows(messages, R.id.tv_chat_from));
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		chat.finish();
		// Resuming the home screen refreshes the tab, and t5 moves to the top because its last
		// message is now the newest.
		homeScreen.pause().resume();
		assertEquals(List.of("陈静", "赵磊"), rows(list, R.id.tv_name));
		EMMessage sent = EMChatManager.getInstance().getConversation("t5").getLastMessage();
		assertEquals("收到，谢谢", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals("t5", sent.getTo());
	}

	@Test
	public void aGroupChatIsSentToTheGroupAndReopensAsAGroup() throws Exception {
		HomeActivity home = messageTab();
		// chatType 2 with a groupId opens the chat for that group, and the send makes a GroupChat
		// conversation.
		ChatActivity chat = open(new Intent().putExtra("chatType", 2).putExtra("groupId", "g-msgtest"), ChatActivity.class);
		type(chat, R.id.et_sendmessage, "各位老师好");
		tap(chat, R.id.btn_send);
		assertEquals(EMConversation.EMConversationType.GroupChat,
				EMChatManager.getInstance().getConversation("g-msgtest").getType());
		homeScreen.pause().resume();
		ListView list = conversations(home);
		tapRow(list, rowOf(list, "g-msgtest"));
		Intent again = shadowOf(home).getNextStartedActivity();
		// Reopening from the tab passes chatType 2 and the groupId back to the chat.
		assertEquals(2, again.getIntExtra("chatType", 0));
		assertEquals("g-msgtest", again.getStringExtra("groupId"));
	}

	@Test
	public void contactsPageListsThePeopleChattedWithAndOpensAChat() throws Exception {
		chatFrom("t7", "孙老师的消息");
		HomeActivity home = messageTab();
		// The contacts tab switches the pager to page 1, where each sender is listed by its id.
		tap(home, R.id.text_tongxun);
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		ListView contacts = (ListView) home.findViewById(R.id.kefu_list);
		List<String> names = rows(contacts, R.id.tv_name);
		assertTrue(names.toString(), names.contains("t7"));
		int row = names.indexOf("t7");
		tapRow(contacts, row);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t7", chat.getStringExtra("userId"));
	}

	// ---- invitations

	private static MessageYaoQingActivity invitations() {
		login();
		MessageYaoQingActivity screen = open(MessageYaoQingActivity.class);
		// More than two items means the header and footer plus at least one invitation have
		// loaded.
		waitFor(() -> invitationList(screen).getAdapter().getCount() > 2);
		return screen;
	}

	private static ListView invitationList(MessageYaoQingActivity screen) {
		return (ListView) screen.findViewById(R.id.message_listView);
	}

	/** Row i of the list, under the refresh header. */
	private static View invitation(MessageYaoQingActivity screen, int i) {
		ListView list = invitationList(screen);
		// Position 0 is the refresh header, so row i sits at adapter position i + 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static void tapAndWait(MessageYaoQingActivity screen, int row, int button, String toast) {
		assertTrue(invitation(screen, row).findViewById(button).performClick());
		waitForToast(toast);
		// After the toast, the row is rebuilt until its handled label shows, because the list
		// reloads after an action.
		waitFor(() -> invitation(screen, row).findViewById(R.id.yq_tv_chuli).getVisibility() == View.VISIBLE);
	}

	private static List<String> teachersOf(String schoolId) {
		MyApplication.getInstance().setSchoolID(schoolId);
		TeacherManageActivity screen = open(TeacherManageActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.student_lstview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only Map items carry a teacher name; other adapter positions are skipped.
			if (list.getAdapter().getItem(i) instanceof Map) {
				names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
			}
		}
		return names;
	}

	@Test
	public void acceptingAnInvitationAndAnUnbindChangesTheSchoolsTeachers() {
		MessageYaoQingActivity screen = invitations();
		// The seed data gives a join request, an unbind request and one already handled, in that
		// order.
		View join = invitation(screen, 0), unbind = invitation(screen, 1), handled = invitation(screen, 2);
		assertEquals("邀请信息", text(join, R.id.yaoqing_name));
		assertEquals("您收到老师【孙悦】的入校申请，申请加入阳光第一小学", text(join, R.id.yaoqing_content));
		assertEquals(View.VISIBLE, join.findViewById(R.id.yaoqing_jujue).getVisibility());
		assertEquals("解绑信息", text(unbind, R.id.yaoqing_name));
		assertEquals(View.GONE, unbind.findViewById(R.id.yaoqing_jujue).getVisibility());
		ListView list = invitationList(screen);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, unbind, list).findViewById(R.id.yaoqing_jujue).getVisibility());
		assertEquals(View.GONE, handled.findViewById(R.id.yq_ll).getVisibility());
		assertEquals(View.VISIBLE, handled.findViewById(R.id.yq_tv_chuli).getVisibility());

		tapAndWait(screen, 0, R.id.yaoqing_tongyi, "已同意该老师加入");
		tapAndWait(screen, 1, R.id.yaoqing_tongyi, "已解除绑定");
		// Accepting the join adds the teacher to school 1, and accepting the unbind removes a
		// teacher from school 2.
		assertTrue(teachersOf("1").contains("孙悦"));
		assertFalse(teachersOf("2").contains("陈静"));
	}

	@Test
	public void refusingAnInvitationLeavesTheTeacherOut() {
		MessageYaoQingActivity screen = invitations();
		tapAndWait(screen, 0, R.id.yaoqing_jujue, "已拒绝");
		assertFalse(teachersOf("1").contains("孙悦"));
	}

	@Test
	public void anEmptyLoadMorePageKeepsTheListAndAnActionReloadsTheFirstPage() {
		MessageYaoQingActivity screen = invitations();
		ListView list = invitationList(screen);
		// Twelve positions are the header, ten invitations and the footer, so position 11 is the
		// footer.
		assertEquals(12, list.getAdapter().getCount());
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(11, null, list);
		server.fail(true);
		assertTrue(footer.getChildAt(0).performClick());
		// A failed load-more raises the busy toast and leaves the footer reading 查看更多 so it can be
		// tapped again.
		waitForToast("服务器繁忙，请稍后再试");
		assertEquals("查看更多", ((TextView) footer.getChildAt(0)).getText().toString());
		server.fail(false);
		assertTrue(footer.getChildAt(0).performClick());
		// A load-more that returns an empty page hides the footer link but keeps the list visible
		// and the empty view hidden.
		waitFor(() -> footer.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.yaoqing_linear).getVisibility());

		tapAndWait(screen, 0, R.id.yaoqing_jujue, "已拒绝");
		assertEquals(View.VISIBLE, list.getVisibility());
		// The action reloads the first page, so the count is back to twelve.
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void tappingAnInvitationShowsTheInvitingTeacher() {
		MessageYaoQingActivity screen = invitations();
		invitation(screen, 0).findViewById(R.id.yaoqing_content).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Tapping the content opens the detail of the teacher with id "7".
		assertEquals("7", next.getStringExtra("id"));
		InvitateTeacherDetailActivity detail = open(next, InvitateTeacherDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
		View root = detail.getWindow().getDecorView();
		assertEquals("孙悦", text(root, R.id.tv_name));
		assertEquals("女", text(root, R.id.tv_sex));
		assertEquals("13811110007", text(root, R.id.tv_phone));
		assertEquals("班主任", text(root, R.id.tv_job));
		tap(detail, R.id.ll_bg);
		// Tapping the background area opens the education screen for the same teacherID.
		Intent education = shadowOf(detail).getNextStartedActivity();
		assertEquals(EducationActivity.class.getName(), education.getComponent().getClassName());
		assertEquals("7", education.getStringExtra("teacherID"));
	}
}
