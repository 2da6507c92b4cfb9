package com.sonyericsson.sina.widget;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this JVM, and acts on it as the
 * emulator's keys would.
 */
public class Emulator {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	public static void start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "target/sinawidget.jad",
				"--resizableDevice", "240", "320", SinawidgetMIDlet.class.getName() });
		await("the idle screen", new Callable<Boolean>() {
			public Boolean call() {
				return current() != null && current().getClass().getName().startsWith("com.sonyericsson.lcdui");
			}
		});
	}

	public static Displayable current() {
		return SinawidgetMIDlet.display == null ? null : SinawidgetMIDlet.display.getCurrent();
	}

	public static void key(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("waited in vain for " + what);
	}
}
