/*
 * Tests of first registration and of the yearly face check, including retries and the appeal after
 * repeated failures. openMainButton logs a sample person in and taps the home screen's main
 * button: person 1 lands on IDCardActivity to register, person 0 on FaceLivenessExpCheckActivity
 * for the check. app.camera hands the given bytes to the open screen as the taken photo and
 * returns the screen that follows; the stored photo of 100001 passes, a generated dark-grey image
 * fails as a poor match and non-image bytes fail as unreadable. Failures are counted in
 * PreferenceCenter, and the third one turns the retry button into an appeal.
 */
package com.simple.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.FaceLivenessExpCheckActivity;
import com.simple.recognition.activity.MainActivity;
import com.simple.recognition.activity.ResultFailActivity;
import com.simple.recognition.activity.ResultSuccessActivity;
import com.simple.recognition.util.Common;
import com.simple.recognition.util.PreferenceCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Registration and the yearly check, with retries and the appeal. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
	/**
	 * The rule supplies the sample people, app.current and the camera and tap helpers.
	 */
	@Rule
	public final App app = new App();
	private byte[] samplePhoto;

	@Before
	public void setUp() throws Exception {
		// The path is relative, so it resolves against the working directory and the tests must
		// run from the project root.
		samplePhoto = Files.readAllBytes(new File("stubs/server/photos/100001.jpg").toPath());
	}

	/** Logs in as a sample person and taps the home screen's main button. */
	private void openMainButton(int index) throws Exception {
		app.saveLogin(app.person(index).getString("GRID"), app.person(index).getString("password"), 0);
		assertEquals(MainActivity.class, app.launch().getClass());
		app.click(R.id.tv_ren);
	}

	private static byte[] otherPhoto() throws Exception {
		// A plain 64 by 64 dark-grey square is a readable picture but unlike the sample face, so
		// the check must reject it on similarity rather than as unreadable.
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image type has no alpha channel, which lets ImageIO write it as JPEG.
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void registrationWithReadablePhotoGoesUnderReview() throws Exception {
		openMainButton(1);
		assertEquals(IDCardActivity.class, app.current.getClass());
		app.click(R.id.b_photo);
		assertEquals(ResultSuccessActivity.class, app.camera(samplePhoto).getClass());
		assertEquals("登记成功", app.textOf(R.id.tv_r));
		assertEquals(MainActivity.class, app.click(R.id.b_back).getClass());
		assertEquals("登记审核中", app.textOf(R.id.tv_state));
		// A successful registration must leave Config.photopath pointing at the person's photo and
		// a head picture in Common.
		assertEquals("photos/100002.jpg", Config.photopath);
		assertTrue(Common.headPic != null);
	}

	@Test
	public void unreadablePhotoFailsAndCancelledCameraSendsNothing() throws Exception {
		openMainButton(1);
		app.click(R.id.b_photo);
		// A null photo stands for a cancelled camera: the screen stays and the person's sbdjzt
		// stays "0", so nothing was sent.
		assertEquals(IDCardActivity.class, app.camera(null).getClass());
		assertEquals("0", app.person(1).getString("sbdjzt"));
		app.click(R.id.b_photo);
		assertEquals(ResultFailActivity.class, app.camera("not a picture".getBytes()).getClass());
		assertEquals("登记失败", app.textOf(R.id.tv_r));
		assertEquals("重新登记", app.textOf(R.id.b_ti));
		// One failed registration leaves the stored failure count at 2.
		assertEquals(2, PreferenceCenter.getInstance().loadCount(app.current));
		assertEquals(IDCardActivity.class, app.click(R.id.b_ti).getClass());
	}

	@Test
	public void thirdFailedRegistrationOffersAppeal() throws Exception {
		// Presetting the count to 3 makes the single failure below count as the third, which
		// offers the appeal and keeps the count at 3.
		PreferenceCenter.getInstance().saveCount(org.robolectric.RuntimeEnvironment.getApplication(), 3);
		openMainButton(1);
		app.click(R.id.b_photo);
		app.camera("not a picture".getBytes());
		assertEquals("提交申诉", app.textOf(R.id.b_ti));
		assertEquals(3, PreferenceCenter.getInstance().loadCount(app.current));
		assertEquals(MainActivity.class, app.click(R.id.b_ti).getClass());
		// Submitting the appeal puts registration under review with sbdjzt "2" and resets the
		// count to 1.
		assertEquals("2", app.person(1).getString("sbdjzt"));
		assertEquals("登记审核中", app.textOf(R.id.tv_state));
		assertEquals(1, PreferenceCenter.getInstance().loadCount(app.current));
	}

	@Test
	public void samePhotoPassesTheYearlyCheck() throws Exception {
		openMainButton(0);
		assertEquals(FaceLivenessExpCheckActivity.class, app.current.getClass());
		app.click(R.id.b_photo);
		assertEquals(ResultSuccessActivity.class, app.camera(samplePhoto).getClass());
		assertEquals("年检成功", app.textOf(R.id.tv_r));
		// A passed check appends a record, so person 0 is expected to hold 3 afterwards.
		assertEquals(3, app.person(0).getJSONArray("records").length());
		app.click(R.id.b_back);
		// Back on home, tv_final must show the RZDate the check stored for the person.
		assertEquals(app.person(0).getString("RZDate"), app.textOf(R.id.tv_final));
	}

	@Test
	public void threeFailedChecksLeadToAnAcceptedAppeal() throws Exception {
		openMainButton(0);
		// The first two mismatches each show a similarity toast and offer 重新年检, which returns to
		// the check screen for another try.
		for (int i = 1; i <= 2; i++) {
			app.click(R.id.b_photo);
			assertEquals(ResultFailActivity.class, app.camera(otherPhoto()).getClass());
			assertTrue(ShadowToast.getTextOfLatestToast().contains("相似度"));
			assertEquals("重新年检", app.textOf(R.id.b_ti));
			assertEquals(FaceLivenessExpCheckActivity.class, app.click(R.id.b_ti).getClass());
		}
		// The third mismatch ends in 年检失败 with an appeal, which sets examine to "2" and shows the
		// under-review tip on home.
		app.click(R.id.b_photo);
		app.camera(otherPhoto());
		assertEquals("年检失败", app.textOf(R.id.tv_r));
		assertEquals("提交申诉", app.textOf(R.id.b_ti));
		assertEquals(MainActivity.class, app.click(R.id.b_ti).getClass());
		assertEquals("2", app.person(0).getString("examine"));
		assertEquals("年检审核中，请耐心等待， 咨询电话：01088880001", app.textOf(R.id.tv_tishi));
	}
}
