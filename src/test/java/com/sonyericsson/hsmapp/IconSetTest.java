/*
 * Builds IconSet objects from generated RGB images and checks the sizes and colours of their
 * small, large and monochrome images, read back pixel by pixel, then checks how TimeFormatter
 * shows an epoch-second string. A MicroEmulator device is set up once with a display component
 * that has no user interface, so lcdui images can be made inside the test JVM.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The icon variants built through the AMMS image processor, and the time shown beside them.
 */
public class IconSetTest {
	@BeforeClass
	public static void device() throws Exception {
		// Each emulator service is built once per context; platformRequest refuses every request
		// because none is needed here.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent component = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		// Registering the device is what lets Image.createRGBImage and getRGB run in the tests
		// below.
		DeviceFactory.setDevice(DeviceImpl.create(context, IconSetTest.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
	}

	@Test
	public void colouredIconGivesAFramedSmallImageAndAGreyMonochromeOne() {
		// An opaque 40×40 fill with red 0xdc and green and blue 0x1e each.
		int[] red = new int[40 * 40];
		java.util.Arrays.fill(red, 0xffdc1e1e);
		IconSet icon = new IconSet(Image.createRGBImage(red, 40, 40, true));

		// Both variants are expected at a 2:3 ratio, small 32×48 and large 52×78, whatever the
		// 40×40 source.
		assertNotNull(icon.smallImage);
		assertEquals(32, icon.smallImage.getWidth());
		assertEquals(48, icon.smallImage.getHeight());
		assertNotNull(icon.largeImage);
		assertEquals(52, icon.largeImage.getWidth());
		assertEquals(78, icon.largeImage.getHeight());

		int[] small = pixels(icon.smallImage);
		// Index 16 * 32 + 16 is row 16, column 16 of the 32-wide small image; a red above 0xc0 and
		// a blue below 0x40 show the red fill there, not the frame.
		assertTrue(Integer.toHexString(small[16 * 32 + 16]), (small[16 * 32 + 16] >> 16 & 0xff) > 0xc0);
		assertTrue((small[16 * 32 + 16] & 0xff) < 0x40);

		assertNotNull(icon.monoImage);
		assertEquals(32, icon.monoImage.getWidth());
		int[] mono = pixels(icon.monoImage);
		int p = mono[16 * 32 + 16];
		int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
		// The three channels must agree within 8 and sit in mid grey: with the image processor's
		// 30/59/11 weights, (220·30 + 30·59 + 30·11) / 100 gives 87, that is 0x57.
		assertTrue(Integer.toHexString(p), Math.abs(r - g) < 8 && Math.abs(g - b) < 8 && r > 0x30 && r < 0xc0);
	}

	@Test
	public void aLargeIconIsScaledIntoTheFrameOfTheLargeImage() {
		int[] halves = new int[100 * 100];
		for (int i = 0; i < halves.length; i++) {
			// i % 100 is the column, so columns 0 to 49 are red and 50 to 99 blue.
			halves[i] = i % 100 < 50 ? 0xffdc1e1e : 0xff1e1edc;
		}
		// Row 20, column 40 of the 52-wide large image is expected to hold the blue of the
		// source's right half.
		int p = pixels(new IconSet(Image.createRGBImage(halves, 100, 100, true)).largeImage)[20 * 52 + 40];
		assertTrue(Integer.toHexString(p), (p & 0xff) > 0xc0 && (p >> 16 & 0xff) < 0x40);
	}

	@Test
	public void timeIsShownInUtcPlusEightInADaylightSavingZone() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped for one with summer time and restored in the finally block,
		// so the expected 08:00, eight hours after the given instant, must not depend on the local
		// offset.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// 2025-07-01 00:00 UTC
			assertEquals("7-01 08:00", new TimeFormatter("1751328000").toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Reads the whole image as ARGB ints, row by row, with the width as scan length.
	 */
	private static int[] pixels(Image image) {
		int[] data = new int[image.getWidth() * image.getHeight()];
		image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return data;
	}
}
