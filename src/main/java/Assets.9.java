/*
 * Draws the game's menu screens on a MIDP canvas: a framed panel, plus a text box that scrolls and
 * shows an option menu for the selected item. `paintPanel` fills a rectangle and builds its frame
 * from border images, showing one half or quarter of each image through a clip window. It then
 * draws content chosen by the shared static `state`: attribute values, equipment slots, a 3×3 item
 * grid, a skill list, or two item lists side by side. `drawScrollingText` frames a text area that
 * scrolls a little on each call, then draws the chosen item's icon, name and option labels.
 * Cursors, slot arrays and `frameCounter` are static and shared, so both methods read the same
 * selection, and the blinking highlights follow the frame count. Icons come from sprite sheets of
 * 24-pixel cells holding 1-based icon numbers, where 0 means an empty slot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends Canvas implements Runnable {
    public final void paintPanel(Graphics graphics, Image[] images, int x, int y, int w, int h) {
        graphics.setColor(0xFFEC86);
        graphics.fillRect(x, y, w, h);

        // ------- border image (corner components are half,
        // ------middle edge take the width and height respectively
        int borderWidth = images[1].getWidth(); // 边框图像的宽度
        // Only half the image height is shown per edge. The top edge clips to the upper half. The
        // bottom edge draws the image two halves above the panel's bottom so its lower half falls
        // in the clip: with a 20-pixel-high image, the clip starts at `y+h-10` and the image at
        // `y+h-20`.
        int borderHeight = images[1].getHeight() / 2;
        // 填充上下边框
        for (int i = 0; i < w / borderWidth; ++i) {
            // 上边框
            graphics.setClip(x + i * borderWidth, y, borderWidth, borderHeight);
            graphics.drawImage(images[1], x + i * borderWidth, y, 0x14);
            // 下边框
            graphics.setClip(x + i * borderWidth, y + h - borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[1], x + i * borderWidth, y + h - (borderHeight << 1), 0x14);
        }
        // 填充左右边框
        borderWidth = images[1].getWidth() / 2;
        borderHeight = images[1].getHeight() / 2;
        for (int i = 0; i < h / borderHeight; ++i) {
            // 左边框
            graphics.setClip(x, y + i * borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[2], x, y + i * borderHeight, 0x14);
            // 右边框
            graphics.setClip(x + w - borderWidth, y + i * borderHeight, borderWidth, borderHeight);
            graphics.drawImage(images[2], x + w - borderWidth - borderWidth, y + i * borderHeight, 0x14);
        }
        //-------------corners of the box
        borderWidth = images[0].getWidth() / 2;
        borderHeight = images[0].getHeight() / 2;
        // 四个角的起始位置
        // 左上
        graphics.setClip(x, y, borderWidth, borderHeight);
        graphics.drawImage(images[0], x, y, 0x14);
        // 右上
        graphics.setClip(x + w - borderWidth, y, borderWidth, borderHeight);
        graphics.drawImage(images[0], x + w - borderWidth - borderWidth, y, 0x14);
        // 左下
        graphics.setClip(x, y + h - borderHeight, borderWidth, borderHeight);
        graphics.drawImage(images[0], x, y + h - borderHeight - borderHeight, 0x14);
        // 右下
        graphics.setClip(x + w - borderWidth, y + h - borderHeight, borderWidth, borderHeight);
        graphics.drawImage(images[0], x + w - borderWidth - borderWidth, y + h - borderHeight - borderHeight, 0x14);

        // * 状态：显示属性
        if (state == 16) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.translate(33 - 1, 0);
            graphics.drawImage(buttonImage, x + 10, y + (screenHeight - buttonImage.getHeight()) / 2 - cursorImage2.getHeight() / 2, 0x14);
            graphics.drawImage(cursorImage2, x + 10 + 4, y + (screenHeight + buttonImage.getHeight()) / 2 - cursorImage2.getHeight() / 2, 0x14);
            graphics.drawImage(borderImage, x + 10 + 8 + buttonImage.getWidth(), y + (screenHeight - borderImage.getHeight()) / 2, 0x14);

            int _imageW = iconImage.getWidth() / 11;
            int _basex = x + 10 + 12 + buttonImage.getWidth() + 30;
            int _basey = y + (screenHeight - borderImage.getHeight()) / 2 + 4 + 3;

            drawDigits(graphics, "" + player.weight, iconImage, _basex, _basey, _imageW);
            drawDigits(graphics, "" + player.frameRate, iconImage, _basex, _basey + 19, _imageW);
            drawDigits(graphics, "" + player.idleTimer, iconImage, _basex, _basey + 38, _imageW);
            drawDigits(graphics, "" + player.hp + "/" + player.maxHp, iconImage, _basex, _basey + 57, _imageW);
            drawDigits(graphics, "" + player.jumpHeight, iconImage, _basex, _basey + 76, _imageW);
            drawDigits(graphics, "" + player.attackRadius, iconImage, _basex, _basey + 95, _imageW);
            drawDigits(graphics, "" + player.sightRange + "/" + player.stepCount, iconImage, _basex, _basey + 114, _imageW);

            // Translations add up on the `Graphics` object, so this must undo the earlier shift
            // exactly before any drawing that follows.
            graphics.translate(-33 + 1, 0);
        }
        // * 状态：装备格
        else if (state == 17 || state == 18 || state == 27) {
            graphics.translate(33 - 1, 50);

            // show background of attribute item
            int _imageW = arrowImage.getWidth() / 24;
            int _basex = 0;
            int _basey = 0;
            for (int k = 0; k < positionX.length; k++) {
                _basex = x + positionX[k];
                _basey = y + positionY[k];
                // Circle Rect box
                graphics.setClip(_basex, _basey, boxImages[0].getWidth(), boxImages[0].getWidth());
                graphics.drawImage(boxImages[0], _basex, _basey, 0x14);

                // Border
                if ((frameCounter / 2) % 2 == 0 && state == 17) {
                    // A `_position` below 4 marks an equipped slot directly. Otherwise the
                    // bottom-row slot `4+(top-current)` is marked.
                    if (_position < 4 && k == _position) {
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, 0x14);
                    } else if (_position >= 4 && k == (4 + (top - current))) {//底部children
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, 0x14);
                    }
                }

                // Item view
                byte _icon = 0;
                if ((k < 4 && equippedSlots[k] >= 1) || (k >= 4 && bno_weapon[k - 4] >= 1)) {
                    if (k < 4 && equippedSlots[k] >= 1) {
                        _icon = equippedSlots[k];
                    }
                    else {
                        _icon = bno_weapon[k - 4];
                    }
                    // Centres the 24-pixel icon in the box: a 32-pixel box gives an offset of 4.
                    _basex += (boxImages[0].getWidth() - 24) / 2;
                    _basey += (boxImages[0].getHeight() - 24) / 2;
                    graphics.setClip(_basex, _basey, 24, 24);
                    // Icon n sits in cell n-1 of the sheet, at column `(n-1)%_imageW` and row
                    // `(n-1)/_imageW`. The image is shifted so that cell lands in the 24×24 clip.
                    // With `_imageW=8` and icon 11: column 2, row 1, so the image is drawn 48 left
                    // and 24 up.
                    graphics.drawImage(arrowImage, _basex - (_icon - 1) % _imageW * 24, _basey - (_icon - 1) / _imageW * 24, 0x14);
                }
            }

            graphics.setClip(x + tilex, y + tiley, 50, 30);
            // The index is clamped to the last name, so a `_position` past the end of `REP_NAME`
            // still shows a label.
            drawOutlinedText(graphics, REP_NAME[_position > REP_NAME.length - 1 ? REP_NAME.length - 1 : _position], x + tilex, y + tiley, 0xFF0000, 0xFFFFFF);
            graphics.translate(-33 + 1, -50);
        }
        // * 状态：选择物品;显示物品
        else if (state == 19 || state == 20) {
            int _imageW = activeImage.getWidth() / 24;

            // 绘制背景边框品的3*3宫格
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Centres three boxes horizontally. With `screenWidth` 176 and 32-pixel boxes the grid
            // starts 40 pixels in, and its rows start 60 pixels below `y`.
            int _startX = (screenWidth - 3 * boxImages[0].getWidth()) / 2;
            int _basex = 0;
            int _basey = 0;
            for (int k = 0; k < 9; k++) {
                _basex = x + _startX + ((boxImages[0].getWidth()) * (k % 3));
                _basey = y + 60 + ((boxImages[0].getHeight()) * (k / 3));
                graphics.setClip(_basex, _basey, boxImages[0].getWidth(), boxImages[0].getHeight());

                // 画几个背景
                graphics.drawImage(boxImages[0], _basex, _basey, 0x14);

                // 画几个选择框
                if (state == 19 && (itemCursor - row * 3) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _basex, _basey, 0x14);
                    }
                }

                // 画出具体图片
                _basex += (boxImages[0].getWidth() - 24) / 2;
                _basey += (boxImages[0].getHeight() - 24) / 2;
                if (bno_thing[k] >= 1) {
                    graphics.setClip(_basex, _basey, 24, 24);
                    graphics.drawImage(activeImage, _basex - (bno_thing[k] - 1) % _imageW * 24, _basey - (bno_thing[k] - 1) / _imageW * 24, 0x14);
                }
            }
        }
        // * 状态：技能列表
        else if (state == 21) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF0000);
            graphics.setFont(titleFont);
            if (y >= 0) {
                for (int k = 0; k < skillNames.length; k++) {
                    graphics.drawString(skillNames[k], 60, 20 + k * 45, 0x14);
                }
                for (int k = 0; k < skillDescriptions.length; k++) {
                    graphics.drawString(skillDescriptions[k], 30, 40 + k * 45, 0x14);
                }
                // 技能图标，每个占图片宽度的四分之一
                for (int k = 0; k < 4; k++) {
                    graphics.setClip(25, 15 + k * 45, charImages[0].getWidth() / 4, charImages[0].getHeight());
                    graphics.drawImage(charImages[0], 25 - k * (charImages[0].getWidth() / 4), 15 + k * 45, 0x14);
                }
            }
        }
        // * 状态:选择拾取物品
        else if (state == 22 || state == 23 || state == 24 || state == 25 || state == 26 || state == 28) {
            graphics.translate(33 - 1, 50);

            int _imageW = activeImage.getWidth() / 24; // 物品编号，每行个数

            int _clipX = 0;
            int _clipY = 0;
            byte index = 0;
            graphics.setClip(x, y, screenWidth, 60);
            // `index` stays 0 for any `state2` other than 23, so the heading falls back to
            // `INFO_ATTR[0]`.
            if (state2 == 22)
                index = 0;
            else if (state2 == 23)
                index = 1;
            // Subtracting 32 cancels the 32-pixel translate, so the heading is centred on the
            // screen, not on the shifted origin.
            drawOutlinedText(graphics, INFO_ATTR[index], x + (screenWidth - smallFont.stringWidth(INFO_ATTR[index])) / 2 - 32, y + 10, 0xFF0000, 0xFFFFFF);

            // heart icon and value
            _clipX = x + 15;
            _clipY = y + 40;
            graphics.drawImage(heartImage, _clipX, _clipY + 0, 0x14);
            _clipX += heartImage.getWidth() + 5;
            drawDigits(graphics, "" + player.weight, iconImage, _clipX, _clipY + 2, 7);

            int indexW = boxImages[0].getWidth();
		    int indexH = boxImages[0].getHeight();
            int _startX = 10;

            // 1.show the left items(number:6)
            for (int k = 0; k < 6; k++) {
                _clipX = x + _startX + (k % 2) * indexW;
                _clipY = y + 60 + (k / 2) * indexH;
                graphics.setClip(_clipX, _clipY, indexW, indexH);
                graphics.drawImage(boxImages[0], _clipX, _clipY, 0x14);
                //prop pos
                if ((state == 22 || state == 23)
                        && activeSide == 0 && (_page2 - 2 * _top) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _clipX, _clipY, 0x14);
                    }
                }
                // `index` is reused here. After the heading it holds each slot's 1-based icon
                // number.
                if (state2 == 22) {
                    index = bno_thing[k];
                } else if (state2 == 23) {
                    index = bno_weapon[k];
                }
                if (index >= 1) {
                    _clipX += (indexW - 24) / 2;// 居中图标
                    _clipY += (indexH - 24) / 2;
                    graphics.setClip(_clipX, _clipY, 24, 24);
                    graphics.drawImage(activeImage, _clipX - (index - 1) % _imageW * 24, _clipY - (index - 1) / _imageW * 24, 0x14);
                }
            }
            //2.show the right items(number:6)
            _startX += 90;
            for (int k = 0; k < 6; k++) {
                _clipX = x + _startX + (k % 2) * indexW;
                _clipY = y + 60 + (k / 2) * indexH;
                graphics.setClip(_clipX, _clipY, indexW, indexH);
                graphics.drawImage(boxImages[0], _clipX, _clipY, 0x14);
                if ((state == 22 || state == 23)
                        && activeSide == 1 && (_page - 2 * _top1) == k) {
                    if ((frameCounter / 2) % 2 == 0) {
                        graphics.drawImage(boxIndexImages[0], _clipX, _clipY, 0x14);
                    }
                }
                if (bno[k] >= 1) {
                    _clipX += (indexW - 24) / 2;
                    _clipY += (indexH - 24) / 2;
                    graphics.setClip(_clipX, _clipY, 24, 24);
                    graphics.drawImage(activeImage, _clipX - (bno[k] - 1) % _imageW * 24, _clipY - (bno[k] - 1) / _imageW * 24, 0x14);
                }
            }

            graphics.translate(-33 + 1, -50);
        }

        // The clip is reset to the full screen so the bottom label is not cut by a clip left by
        // the content above. In mode 1 the label goes bottom-left and the method returns early.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        if (y > -20) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (gameMode == 1) {
                graphics.setColor(0xFF0000);
                graphics.drawString("返回", 1, screenHeight - lineH - 8, 0);
                return;
            }

            graphics.setColor(0xFF0000);
        }
    }

    /**
     * gather bytes to a int value
     */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] << 24)
                | (bytes[1] << 16)
                | (bytes[2] << 8)
                | (bytes[3] & 0xff);
    }

    /**
     * Draws the frame with `drawBox`, then text that scrolls one step per call. Detail states add
     * an icon, a name and an option menu. The caller's colour is saved here and restored at the
     * end.
     */
    private void drawScrollingText(Graphics graphics, String[] lines, int x, int y, int w, int h) {
        drawBox(graphics, panelImage, x, y, w, h);
        int color = graphics.getColor();
        graphics.setColor(0);
        if (state == 3) {
            graphics.setClip(x, y + 10, w, h - 30);
            // 文字超出屏幕时向上滚动，放得下后停止
            if (30 + lineH * lines.length > screenHeight - scrollOffset) {
                scrollOffset -= 2;
                if (30 + lineH * lines.length <= screenHeight - scrollOffset) {
                    scrollOffset += 2;
                }
            }
            for (int k = 0; k < lines.length; k++) {
                graphics.drawString(lines[k], x + 10 + 10, y + scrollOffset + 5 + k * lineH, 0x14);
            }
        } else {
            // Here the text starts `textAreaHeight` below the box top and climbs by `scrollStep`
            // every even frame. The stop limits use `textLines`' length, not that of `lines`.
            graphics.setClip(x + 2, y + 26, w - 4, textAreaHeight - 26);
            // 每两帧滚动一次，滚到末尾时撤回这一步
            if (frameCounter % 2 == 0) {
                scrollOffset += scrollStep;
                // Text that fits stops once it passes the visible height. Taller text stops once
                // it has scrolled its own height. Example: area 74, three 16-pixel lines; the
                // offset steps to -76, is undone back to -72, and stays there.
                if (textLines.length * lineH <= textAreaHeight - 26) {
                    if (scrollOffset < -(textAreaHeight - 26)) {
                        scrollOffset -= scrollStep;
                    }
                } else if (scrollOffset < -textLines.length * lineH) {
                    scrollOffset -= scrollStep;
                }
            }
            for (int k = 0; k < lines.length; k++) {
                graphics.drawString(lines[k], x + 5 + 10, y + textAreaHeight + scrollOffset + k * lineH, 0x14);
            }
        }
        // 图标底框
        if (state == 18 || state == 20 || state == 24 || state == 25) {
            graphics.setClip(x + 2, y + 2, 26, 26);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(x + 2, y + 2, 24, 24);
            graphics.setColor(0x0000FF);
            graphics.drawRect(x + 2, y + 2, 24, 24);
        }
        int _icon = 0;
        if (state == 18) {
            int _imageW = arrowImage.getWidth() / 24;
            int _equip;
            // `_equip` is 0-based for both the sprite sheet and `equipmentData`. The bottom-row
            // lookup `top-current` matches the slot highlighted in `paintPanel`.
            if (_position < 4) {
                _equip = equippedSlots[_position] - 1;
            } else {
                _equip = bno_weapon[top - current] - 1;
            }
            graphics.drawImage(arrowImage, x + 2 - _equip % _imageW * 24, y + 2 - _equip / _imageW * 24, 0x14);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            graphics.drawString(equipmentData[_equip][1], x + 2 + 24 + 10, y + 2 + 10, 0x14);
            String[] menu = equipMenuLabels;
            if (_position >= 4) {
                menu = itemMenuLabels;
            }
            // Label k=0 is drawn at `x+10`; label k=1 ends 10 pixels inside the right edge. With
            // `w=150` and a 30-pixel label, it starts at `x+110`. The selected label turns red and
            // moves one pixel on alternating pairs of frames.
            for (int k = 0; k < menu.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (menuIndex == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(menu[k], x + 10 + k * (w - smallFont.stringWidth(menu[k]) - 20) + shift,
                        y + h - lineH - 10, 0x14);
            }
        } else if (state == 20) {
            int _imageW = activeImage.getWidth() / 24;
            // Uses the same visible-cell mapping as the grid highlight in `paintPanel`, minus 1
            // for the 0-based sprite index.
            int _item = bno_thing[itemCursor - row * 3] - 1;
            graphics.drawImage(activeImage, x + 2 - _item % _imageW * 24, y + 2 - _item / _imageW * 24, 0x14);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            graphics.drawString(itemData[_item][0], x + 2 + 24 + 10, y + 2 + 10, 0x14);
            for (int k = 0; k < itemMenuLabels.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (menuIndex == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(itemMenuLabels[k], x + 10 + k * (w - smallFont.stringWidth(itemMenuLabels[k]) - 20) + shift,
                        y + h - lineH - 10, 0x14);
            }
        } else if (state == 24 || state == 25) {
            int _imageW = activeImage.getWidth() / 24;
            // State 24 takes the left list's selection through `_page2-(_top<<1)` and `state2`.
            // State 25 takes the right list through `_page-(_top1<<1)`. Item names come from
            // column 0 of `itemData` and weapon names from column 1 of `equipmentData`.
            if (state == 24) {
                if (state2 == 22) {
                    _icon = bno_thing[_page2 - (_top << 1)] - 1;
                } else if (state2 == 23) {
                    _icon = bno_weapon[_page2 - (_top << 1)] - 1;
                }
            } else if (state == 25) {
                _icon = bno[_page - (_top1 << 1)] - 1;
            }
            graphics.drawImage(activeImage, x + 2 - _icon % _imageW * 24, y + 2 - _icon / _imageW * 24, 0x14);
            graphics.setClip(x, y, w, h);
            graphics.setColor(0x00FF00);
            String name = "";
            if (state2 == 22) {
                name = itemData[_icon][0];
            } else if (state2 == 23) {
                name = equipmentData[_icon][1];
            }
            graphics.drawString(name, x + 2 + 24, y + 2 + 10, 0x14);
            String[] menu = itemOptionLabels;
            if (state == 25) {
                menu = groundItemLabels;
            }
            for (int k = 0; k < menu.length; k++) {
                graphics.setColor(0xFFFFFF);
                int shift = 0;
                if (menuIndex == k) {
                    graphics.setColor(0xFF0000);
                    shift = frameCounter / 2 % 2;
                }
                graphics.drawString(menu[k], x + 10 + k * (w - smallFont.stringWidth(menu[k]) - 20) + shift,
                        y + h - lineH - 10, 0x14);
            }
        }
        // The bottom label is drawn bottom-left in mode 1. Otherwise it sits left of the right
        // edge by twice `buttonWidth` plus 9, and 10 pixels lower.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (gameMode == 1) {
            graphics.setColor(0xFF0000);
            graphics.drawString("返回", 1, screenHeight - lineH - 8, 0);
        } else {
            graphics.setColor(0xFF0000);
            graphics.drawString("返回", screenWidth - (buttonWidth << 1) - 9, screenHeight - lineH - 8 + 10, 0);
        }
        // Restores the caller's colour so later drawing is unaffected by the colour changes above.
        graphics.setColor(color);
    }


    /**
     * Four skill names, drawn as the state 21 list. Their count matches the four icon quarters
     * drawn there.
     */
    private static String[] skillNames = {"\u901a\u80cc\u62f3", "\u98de\u9f99\u5728\u5929", "\u9707\u60ca\u767e\u91cc",
            "\u7ec8\u65e5\u4e7e\u5764"};
    private static String[] REP_NAME;
    private static String[] INFO_ATTR;
    private static String[] groundItemLabels;
    private static String[] itemOptionLabels;
    private static String[] itemMenuLabels;
    private static String[] equipMenuLabels;
    private static String[][] equipmentData;
    private static String[][] itemData;
    private static byte[] dataBuffer;
    /**
     * Selects which pickup list has the cursor: 0 for the left grid, 1 for the right.
     */
    private static byte activeSide;
    /**
     * Picks the left list's contents and names: 22 reads `bno_thing`/`itemData`, and 23 reads
     * `bno_weapon`/`equipmentData`.
     */
    private static byte state2;
    private static byte stage;
    /**
     * Screen code that picks which content `paintPanel` draws and which detail menu
     * `drawScrollingText` shows.
     */
    static byte state;
    static boolean enabled;
    static final Font smallFont;
    private static Font titleFont;
    static final int lineH;
    private static int buttonWidth;
    public static int screenWidth;
    public static int screenHeight;
    private static Image panelImage;
    private static Image[] charImages;
    private static Image buttonImage;
    private static Image borderImage;
    private static Image cursorImage2;
    private static Image iconImage;
    private static Image[] boxImages;
    private static Image[] boxIndexImages;
    private static Image activeImage;
    private static Image heartImage;
    private static Image arrowImage;
    static Player player;
    /**
     * Drives blinking cursors and label jitter through `frameCounter/2`. It also paces the second
     * scroll mode, which moves only on even frames.
     */
    static int frameCounter;
    static boolean loaded;
    static boolean started;
    private static String[] textLines;
    private static int textAreaHeight;
    public static int gameMode;
    private Entity primaryEntity;
    private Entity secondaryEntity;
    /**
     * Offsets of the seven equipment boxes from the panel origin. The first four are equipped
     * slots; the last three form the row at y=145 that shows `bno_weapon`.
     */
    private int[] positionX = {68, 21, 67, 114, 45, 74, 103};
    private int[] positionY = {18, 48, 83, 46, 145, 145, 145};
    /**
     * Position of the `REP_NAME` label, clipped to a 50×30 area.
     */
    private int tilex = 72;
    private int tiley = 55;
    /**
     * Slot arrays hold 1-based sprite icon numbers. A value below 1 is treated as empty and draws
     * only the box.
     */
    private static byte[] equippedSlots;
    private static byte[] bno_weapon;
    private static byte[] bno_thing;
    private static byte[] bno;
    /**
     * Equipment cursor: 0–3 is an equipped slot, and 4 or more means the bottom row selected
     * through `top-current`.
     */
    private static int _position;
    private static int top;
    private static int current;
    private static int row;
    private static int itemCursor;
    private static int menuIndex;
    private static int _page2;
    private static int _top;
    private static int _page;
    private static int _top1;
    /**
     * Kept between calls and changed by both scroll branches. Each mode expects it to start where
     * its own stop rule holds.
     */
    private int scrollOffset = 0;
    /**
     * Negative, so the second scroll mode moves text 4 pixels up every second frame.
     */
    private int scrollStep = -4;
}
