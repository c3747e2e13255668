/*
 * Slides a menu panel on or off screen with accelerating motion, then idles showing scrolling text
 * or a selectable image strip. A menu enters in the direction its constructor velocity picks, and
 * update stops it at its target with dir set to 0. Once finished is set, a confirm key in onKey
 * reverses the motion, so update carries the menu off screen, stops it and sets Assets.state to
 * exitState. The shared Assets.menuMoving flag blocks key input during motion, and only the menu
 * last passed to activate scrolls its text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu {
    private int offsetX, offsetY, scrollY, height;
    private static Menu current;
    /**
     * Both statics are read once, when the class is first used, so later changes to
     * Assets.lineHeight don't reach them; the text window is one line plus 7 pixels tall.
     */
    private static int lineHeight = Assets.lineHeight;
    private static int viewHeight = lineHeight + 7;
    private int accelX, accelY;
    private int targetX, targetY;
    public int selected, kind;

    private int tick;

    // strings and images
    private String[] lines = null;
    private Image[] images = null;

    private int velocityY, velocityX;
    private byte mode = 0;
    private static byte scrollMode = 0;
    public static byte MODE_LIST = 1;
    public byte style = 0;

    public byte dir = -1;
    /**
     * lastDir keeps the entry direction; update compares it with dir to tell an entering menu from
     * a leaving one.
     */
    private byte lastDir = dir;
    public boolean finished = false, stopped = false;
    // game state to switch to once the menu has moved off screen
    public byte exitState = 6;

    Menu(final Image[] images, final String[] lines,
            int offsetX, int offsetY, int targetX, int targetY, int velocityX, int velocityY, int type, byte mode) {
        this.images = images;
        this.lines = lines;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Horizontal menus always settle at x 0, whatever targetX is passed.
        this.targetX = 0;
        this.targetY = targetY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        height = 20;
        this.mode = mode;
        stopped = false;

        // The velocity sign picks direction and acceleration. A downward start accelerates by 20
        // per update and sets dir 1, and an upward start keeps dir -1 from its initializer. A
        // horizontal velocity overrides either with dir ±2 and acceleration ±20 in the same sense,
        // so the menu speeds up as it travels.
        if (velocityY < 0) {
            accelY = -3;
        }
        else if (velocityY > 0) {
            accelY = 20;
            lastDir = dir = 1;
        }

        if (velocityX < 0) {
            accelX = -20;
            lastDir = dir = -2;
        }
        else if (velocityX > 0) {
            accelX = 20;
            lastDir = dir = 2;
        }
    }

    public final void update() {
        if (stopped)
            return;

        // where to move
        switch (dir) {
        case -2:
        case 2:
            offsetX += velocityX;

            // Speed grows each step. For example, entering from 240 with velocityX -10, offsetX
            // goes 230, 200, 150, 80, then -10, which is past targetX 0, so it is clamped to 0 and
            // dir becomes 0.
            velocityX += accelX;

            // Entering menus stop at targetX and go idle at dir 0; leaving menus stop off screen
            // and switch to exitState.
            if (lastDir == -2) {
                if (dir == lastDir) {
                    if (offsetX < targetX) {
                        offsetX = targetX;// return to normal
                        dir = 0;
                    }
                }
                else if (offsetX > Assets.screenWidth) {
                    offsetX = Assets.screenWidth;
                    stopped = true;
                    Assets.state = exitState;
                    Assets.menuMoving = false;
                }
            }
            else if (dir == lastDir) {
                if (offsetX > targetX) {
                    offsetX = targetX;// return to normal
                    dir = 0;
                }
            }
            else if (offsetX < -Assets.screenWidth) {
                offsetX = -Assets.screenWidth;
                stopped = true;
                Assets.state = exitState;
                Assets.menuMoving = false;
            }
            break;
        case -1:
        case 1:
            offsetY += velocityY;
            velocityY += accelY;

            // Vertical motion follows the same scheme, except that arriving also clears
            // menuMoving; a leaving menu counts as gone once its 20-pixel height is past the
            // screen edge.
            if (lastDir == -1) {
                if (dir == lastDir) {
                    if (offsetY < targetY) {
                        offsetY = targetY;// return to normal
                        dir = 0;
                        Assets.menuMoving = false;
                        finished = false;
                    }
                }
                else if (offsetY > Assets.screenHeight + height) {
                    offsetY = Assets.screenHeight + height;
                    stopped = true;
                    Assets.state = exitState;
                    Assets.menuMoving = false;
                    finished = false;
                }
            }
            else if (dir == lastDir) {
                if (offsetY > targetY) {
                    offsetY = targetY;// return to normal
                    dir = 0;
                    Assets.menuMoving = false;
                    finished = false;
                }
            }
            else if (offsetY < -height) {
                offsetY = -height;
                stopped = true;
                Assets.state = exitState;
                Assets.menuMoving = false;
                finished = false;
            }
            break;
        case 0:
            // tick drives the bobbing of the selection banner in paint.
            tick++;

            // no strings? ok - so user selects
            if (lines == null)
                finished = true;
            else if (current == this) {
                // Text moves up 2 pixels per update while this menu is the current one.
                scrollY -= 2;

                if (-scrollY > viewHeight) {
                    // For text shorter than the window, each step is undone here, so scrollY holds
                    // just inside viewHeight.
                    if (lines.length * lineHeight < viewHeight) {
                        if (style == MODE_LIST)
                            finished = true;

                        // short text: undo the scroll step
                        scrollY -= -2;
                        return;
                    }

                    // Longer text stops once its last line has scrolled past, with scrollY clamped
                    // to minus the full text height; in both cases only list-style menus then mark
                    // themselves finished.
                    if (-scrollY > lines.length * lineHeight) {
                        scrollY = -lines.length * lineHeight;

                        if (style == MODE_LIST)
                            finished = true;
                        // align and quit
                        return;
                    }
                }
            }
            break;
        }
    }

    public final void onKey(final int code) {
        // Keys are ignored while this menu is stopped or any menu is moving, and they act only
        // once finished is set.
        if (stopped || Assets.menuMoving)
            return;

        if (finished) {
            switch (Assets.getAction(code)) {
            // Action -5 sends the menu back the way it came. Zeroed velocities and negated
            // accelerations make update accelerate it off screen, because dir now differs from
            // lastDir.
            case -5:
                finished = false;

                if (Assets.state != 8) {
                    Assets.menuMoving = true;
                }

                // reverse the movement
                dir = (byte) -lastDir;

                velocityY = 0;
                velocityX = 0;
                accelY = -accelY;
                accelX = -accelX;
                break;
            }

            // In image mode, actions -3 and -4 step the selection through 0 to 3, wrapping at each
            // end.
            if (mode == 1)
                switch (Assets.getAction(code)) {
                case -3:
                    if (--selected < 0)
                        selected = 3;
                    break;
                case -4:
                    if (++selected > 3)
                        selected = 0;
                    break;
                }
        }
    }

    public final void activate() {
        // Only one menu is current at a time; update scrolls text for that menu alone.
        current = this;
    }

    // paint
    public final void paint(final Graphics g) {
        if (stopped)
            return;

        // set the menu clip
        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);

        // display images
        switch (mode) {
        // text panel
        case 0:
            iApp.game.drawSlidingPanel(g, 88, 20, 120, 30);

            g.setColor(0);

            // Lines are clipped to a 170-pixel window one viewHeight tall, drawn only while the
            // game's panel is open, and shifted up by scrollY.
            g.setClip(5, offsetY + 10, 170, viewHeight);

            if (iApp.game.panelOpen)
                for (int i = 0; i < lines.length; i++)
                    g.drawString(lines[i], 57, 43 + offsetY + scrollY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            break;

        // choose images by index
        case 1:
            g.setClip(32 + offsetX, offsetY, images[0].getWidth(), images[0].getHeight());

            g.drawImage(images[0], 32 + offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

            // The banner marks the selected slot, with slots 43 pixels apart. tick / 2 % 2 runs 0,
            // 0, 1, 1, so the banner bobs one pixel every two updates; for example, slot 2 at
            // offsetX 0 sits at x 122 or 123.
            for (int i = 0; i < 5; i++) {
                int yy = offsetY + 8;

                if (i == 2)
                    yy = offsetY + 8;
                else if (i == 3 && selected == i)
                    yy += tick / 2 % 2;

                if (selected == i)
                    g.drawImage(Assets.bannerImage, offsetX + i * 43 + 20 - 16 + tick / 2 % 2 + 32, yy + 5, Graphics.TOP | Graphics.LEFT);
            }
            break;

        case 2:
            // For mode 2, panel drawing is left to the game object, using this menu's offsets.
            iApp.game.paintPanel(g, images, offsetX, offsetY, Assets.screenWidth, Assets.screenHeight);
            break;
        }
    }
}
