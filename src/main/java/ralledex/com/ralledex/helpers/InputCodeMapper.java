package ralledex.com.ralledex.helpers;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns remote-control, keyboard and gamepad input into the action codes the players switch on:
 * 0 up, 1 left, 2 right, 3 down, 4 center/select, 5 play-pause, 6 fast forward, 7 rewind,
 * 8 play, 9 pause, 10 back, 11 menu; -1 for anything else.
 */
public class InputCodeMapper {

    public int toDirection(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 0;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 3;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                return 4;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                return 5;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return 6;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return 7;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return 8;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return 9;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
                return 10;
            case KeyEvent.KEYCODE_MENU:
                return 11;
            default:
                return -1;
        }
    }

    /**
     * A gamepad's D-pad (hat axes) or stick gives the same direction codes as the D-pad keys.
     */
    public int toDirection(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0
                || event.getAction() != MotionEvent.ACTION_MOVE) {
            return -1;
        }
        float x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if (x == 0 && y == 0) {
            x = event.getAxisValue(MotionEvent.AXIS_X);
            y = event.getAxisValue(MotionEvent.AXIS_Y);
        }
        if (Math.abs(x) < 0.5f && Math.abs(y) < 0.5f) {
            return -1;
        }
        if (Math.abs(y) >= Math.abs(x)) {
            return y < 0 ? 0 : 3;
        }
        return x < 0 ? 1 : 2;
    }
}
