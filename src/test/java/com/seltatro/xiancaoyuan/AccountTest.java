/*
 * Drives the account screens through Robolectric against the server replacement that AppTest
 * starts: register, login, remembered password, reset and change of password. Screens are built
 * one at a time. The Intent a screen starts is caught with next() and passed to the next screen's
 * builder. SMS codes come from the server's console through getCode and smsCode. Checks the screen
 * makes on the click are read with toastAfterClick, while outcomes that need a server reply are
 * awaited with waitUntil, which keeps idling the main looper.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.seltatro.xiancaoyuan.activity.ChongZhiActivity;
import com.seltatro.xiancaoyuan.activity.ChongzhiMiMaActivity;
import com.seltatro.xiancaoyuan.activity.LoginActivity;
import com.seltatro.xiancaoyuan.activity.MyregisterActivity;
import com.seltatro.xiancaoyuan.activity.RegisterIndexActivity;
import com.seltatro.xiancaoyuan.activity.XiuGaiActivity;
import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Idles the main looper once and does not wait for worker threads, so it suits only messages
	 * the screen shows on the click itself.
	 */
	private static String toastAfterClick(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the code on the register or reset screen; returns the code the server printed. */
	private static String getCode(final Activity screen, String phone) throws Exception {
		type(screen, R.id.num, phone);
		screen.findViewById(R.id.bt).performClick();
		// codeSent is a private field of the screen, read by reflection; only once it is true is
		// the code read from what the server printed for this phone.
		waitUntil(() -> ReflectionHelpers.<Boolean>getField(screen, "codeSent"));
		return smsCode(phone);
	}

	/** Clicks and waits for the toast that the server's reply brings. */
	private static String toastAfterReply(Activity a, int id) throws Exception {
		// Earlier toasts are cleared so the wait below ends only on one shown after this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A code other than the one the server sent. */
	private static String wrong(String code) {
		// For example, a code of 000000 gives 000001 and any other code gives 000000, so the
		// result never equals the input.
		return code.equals("000000") ? "000001" : "000000";
	}

	private static Intent next(Activity a, Class<?> expected) throws Exception {
		// The peek leaves the Intent queued; getNextStartedActivity then removes it, so a later
		// next() on the same screen sees only later starts.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Logs in through the login screen; returns it. */
	private static LoginActivity login(String phone, String pwd) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.users_et, phone);
		type(login, R.id.password_et, pwd);
		login.findViewById(R.id.login).performClick();
		// Polls until the login button reports enabled; callers then read the outcome from
		// isFinishing, the latest toast or ColumValue.
		waitUntil(() -> login.findViewById(R.id.login).isEnabled());
		return login;
	}

	@Test
	public void newUserRegistersWithTheSmsCodeThenLogsIn() throws Exception {
		String phone = newPhone();
		RegisterIndexActivity reg = Robolectric.buildActivity(RegisterIndexActivity.class).setup().get();
		String code = getCode(reg, phone);
		Button bt = (Button) reg.findViewById(R.id.bt);
		// Right after a code is sent, the button is disabled and shows the 15-second countdown
		// text.
		assertFalse(bt.isEnabled());
		assertEquals("15秒后重新获取", bt.getText().toString());
		type(reg, R.id.yanzhen_num, code);
		reg.findViewById(R.id.next).performClick();
		Intent intent = next(reg, MyregisterActivity.class);
		assertEquals(phone, intent.getStringExtra("phone"));
		// Moving the main looper's clock 16 seconds, one more than the countdown, lets it run out,
		// so the button gets back its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertTrue(bt.isEnabled());
		assertEquals("点击获取验证码", bt.getText().toString());

		// Built from the started Intent, so the form receives the phone extra checked above.
		MyregisterActivity form = Robolectric.buildActivity(MyregisterActivity.class, intent).setup().get();
		type(form, R.id.name, "小王");
		type(form, R.id.pass, "secret1");
		form.findViewById(R.id.res).performClick();
		next(form, LoginActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = login(phone, "secret1");
		// A finishing login screen is how these tests tell an accepted login from a refused one.
		assertTrue(login.isFinishing());
		ColumValue colum = new ColumValue(login);
		assertTrue(colum.getIsLogin());
		assertEquals("小王", colum.getName());
		assertEquals(phone, colum.getPhone());
		// ColumValue reads the stored user back, including the id the server gave.
		assertFalse(colum.getUid().isEmpty());
	}

	@Test
	public void registerAndLoginRefuseWhatTheirCodeChecks() throws Exception {
		RegisterIndexActivity reg = Robolectric.buildActivity(RegisterIndexActivity.class).setup().get();
		// Seven digits fail the 11-digit rule before any request is sent.
		type(reg, R.id.num, "1380000");
		assertEquals("手机号码为11位", toastAfterClick(reg, R.id.bt));
		type(reg, R.id.num, newPhone());
		assertEquals("请完善信息后提交", toastAfterClick(reg, R.id.next));
		type(reg, R.id.yanzhen_num, "123456");
		// A typed code is refused while no code has been requested from this screen.
		assertEquals("你还没有获取验证码，请点击获取验证码获取", toastAfterClick(reg, R.id.next));
		String refused = ((EditText) reg.findViewById(R.id.num)).getText().toString();
		// The number typed earlier is read back from the field, a real code is requested for it,
		// and the field gets a different code.
		type(reg, R.id.yanzhen_num, wrong(getCode(reg, refused)));
		// A direct request for the same phone shows that the server's reply carries no code field,
		// so the code only reaches the test through the console.
		assertFalse(post(URLS.HOST + "client_user/sendCodeOfReg", "phone", refused).getJSONObject("content").has("code"));
		// The index screen moves on even with the wrong code; the refusal comes only with the
		// registration reply on the form, which then starts no screen.
		reg.findViewById(R.id.next).performClick();
		MyregisterActivity form = Robolectric.buildActivity(MyregisterActivity.class, next(reg, MyregisterActivity.class)).setup().get();
		type(form, R.id.name, "小王");
		type(form, R.id.pass, "secret1");
		assertEquals("验证码错误", toastAfterReply(form, R.id.res));
		assertNull(shadowOf(form).getNextStartedActivity());

		String phone = newPhone();
		registerUser(phone, "secret1", "老李");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty account and then empty password are refused on the click, one message each.
		assertEquals("请输入登录帐号", toastAfterClick(login, R.id.login));
		type(login, R.id.users_et, phone);
		assertEquals("请输入登录密码", toastAfterClick(login, R.id.login));
		// A wrong password leaves the screen open, shows the refusal and stores no login.
		login = login(phone, "wrong");
		assertFalse(login.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(new ColumValue(login).getIsLogin());
	}

	@Test
	public void rememberPasswordSwitchDecidesWhetherThePasswordIsFilledIn() throws Exception {
		String phone = newPhone();
		registerUser(phone, "secret1", "老李");
		LoginActivity first = login(phone, "secret1");
		assertTrue(first.isFinishing());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After a login without the remember switch, the next login screen fills in the phone but
		// leaves the password empty.
		assertEquals(phone, ((EditText) again.findViewById(R.id.users_et)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.password_et)).getText().toString());
		// The switch click stores the remember flag in ColumValue, so the third screen fills in
		// the saved password.
		again.findViewById(R.id.huadong).performClick();
		assertTrue(new ColumValue(again).getIsRemKey());
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("secret1", ((EditText) third.findViewById(R.id.password_et)).getText().toString());
	}

	@Test
	public void resetWithTheSmsCodeThenLogInWithTheNewPassword() throws Exception {
		String phone = newPhone();
		registerUser(phone, "secret1", "老李");
		ChongZhiActivity reset = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		String code = getCode(reset, phone);
		// A second reset request makes the server print a newer code; smsCode returns that newest
		// one, and it is the one that later passes.
		assertFalse(post(URLS.HOST + "client_user/sendCodeOfReset", "phone", phone).getJSONObject("content").has("code"));
		code = smsCode(phone);
		type(reset, R.id.yanzhen_num, wrong(code));
		reset.findViewById(R.id.next).performClick();
		ChongzhiMiMaActivity form = Robolectric.buildActivity(ChongzhiMiMaActivity.class, next(reset, ChongzhiMiMaActivity.class)).setup().get();
		type(form, R.id.pass, "newpass2");
		assertEquals("验证码错误", toastAfterReply(form, R.id.res));
		assertNull(shadowOf(form).getNextStartedActivity());

		// The same reset screen, with the right code this time, starts a fresh form.
		type(reset, R.id.yanzhen_num, code);
		reset.findViewById(R.id.next).performClick();
		form = Robolectric.buildActivity(ChongzhiMiMaActivity.class, next(reset, ChongzhiMiMaActivity.class)).setup().get();
		type(form, R.id.pass, "newpass2");
		form.findViewById(R.id.res).performClick();
		next(form, LoginActivity.class);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// The old password is now refused (the screen stays) and the new one is accepted.
		assertFalse(login(phone, "secret1").isFinishing());
		assertTrue(login(phone, "newpass2").isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheLengthThenSavesIt() throws Exception {
		String phone = newPhone();
		registerUser(phone, "secret1", "老李");
		login(phone, "secret1");
		XiuGaiActivity change = Robolectric.buildActivity(XiuGaiActivity.class).setup().get();
		assertEquals("请输入旧密码", toastAfterClick(change, R.id.res));
		type(change, R.id.pass, "secret9");
		type(change, R.id.newpass, "abcdefg");
		// Both the old-password and the length checks are expected at once on the click, since
		// toastAfterClick does not wait for a reply.
		assertEquals("旧密码错误，请重新输入", toastAfterClick(change, R.id.res));
		type(change, R.id.pass, "secret1");
		type(change, R.id.newpass, "abc");
		// "abc" has 3 characters, below the 6 the screen requires.
		assertEquals("新密码小于6位", toastAfterClick(change, R.id.res));
		type(change, R.id.newpass, "abcdefg");
		change.findViewById(R.id.res).performClick();
		next(change, LoginActivity.class);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A direct login with the new password answers state 0, which these tests take as success.
		assertEquals(0, post(URLS.LOGIN, "phone", phone, "pwd", "abcdefg").getInt("state"));
	}
}
