/*
 * Slide-in dialog for one quest slot, the main quest (index 0) or a bounty (index 1), which reads
 * and writes GameState.questStates[index]. The constructor loads the text table and calls
 * refreshState, which turns the slot's stage and status into accept, abandon, complete or the
 * no-task case. The owner calls render each frame and forwards action numbers from
 * GameCanvas.mapKeyToAction to handleKey and handleKeyRelease. Most confirms apply the action,
 * swap the text for a result message and enter closing. The back action then slides the panel
 * down, and finished turns true once the panel is off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestPanel {

    private Image frameImage = UiDrawer.loadImage("/other/Frame/frame1.png");
    private Image arrowImage = UiDrawer.loadImage("/other/drawitem/jiantou.png");
    private Image tileImage = UiDrawer.loadImage("/other/drawitem/tile.png");
    /**
     * Vertical offset added to every drawn y. It starts one screen height down and reaches 0 when
     * the panel is open.
     */
    private int slideY = GameCanvas.screenHeight;
    private boolean slidingOut;
    private boolean open;
    /**
     * Grows by 10 each frame, so both slides accelerate.
     */
    private int slideSpeed;
    /**
     * The owner polls this; it is set once the slide-out leaves the screen.
     */
    public boolean finished;
    private int index;
    /**
     * Set by refreshState from the status column. Each branch there sets at most one of these
     * three flags.
     */
    private boolean canAccept;
    private boolean canAbandon;
    private boolean canComplete;
    private boolean noTask;
    /**
     * Zero or negative; it moves the message text up as the reader scrolls.
     */
    private int scrollY;
    private boolean scrollingDown;
    private boolean scrollingUp;
    private String actionText;
    private String backText;
    public String questName;
    public MissionData questTable;
    public String prompt;
    public String message;
    /**
     * True after an action, while the result message shows with only the back label.
     */
    private boolean closing;
    private int taskIndex;

    public QuestPanel(int index) {
        this.index = index;
        this.questTable = new MissionData();
        refreshState();
    }

    private void refreshState() {
        switch (index) {
            case 0:
                // A stage index past the last stage text means the main quest line is done.
                if (GameState.questStates[0][0] >= questTable.stageTexts.length) {
                    noTask = true;
                    break;
                }
                if (GameState.questStates[0][1] == 0) {
                    canAccept = true;
                } else if (GameState.questStates[0][1] == 1) {
                    canAbandon = true;
                } else if (GameState.questStates[0][1] == 2) {
                    canComplete = true;
                }
                message = questTable.getText(index, GameState.questStates[0][0], questTable.descriptionColumn);
                questName = questTable.getText(index, GameState.questStates[0][0], questTable.titleColumn);
                break;

            case 1:
                if (GameState.questStates[1][0] == -1) {
                    canAccept = true;
                    // A bounty with no task gets a random one, stored at once. Reopening before
                    // accepting therefore shows the same task through the status 0 branch.
                    taskIndex = Trig.randomInRange(0, questTable.bountyTexts.length - 1);
                    GameState.questStates[index][0] = taskIndex;
                } else if (GameState.questStates[1][1] == 0) {
                    canAccept = true;
                } else if (GameState.questStates[1][1] == 1) {
                    canAbandon = true;
                } else if (GameState.questStates[1][1] == 2) {
                    canComplete = true;
                }
                message = questTable.getText(index, GameState.questStates[index][0], questTable.descriptionColumn);
                questName = questTable.getText(index, GameState.questStates[index][0], questTable.titleColumn);
                break;
        }
        // Replaces the message with a fixed notice. questName stays unset in the main-quest case.
        if (noTask) {
            message = "        \u6682\u65f6\u6ca1\u6709\u4efb\u52a1\u53d1\u5e03";
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        animateSlide();
        drawFrame(g);
        if (open) {
            drawDialog(g);
        }
    }

    private void drawDialog(Graphics g) {
        // Text starts at mid-screen and is clipped between there and 60 pixels above the bottom.
        // Each line takes lineHeight + 2.
        int titleY = GameCanvas.screenHeight / 2;
        int titleHeight = UiDrawer.lineHeight + 2;

        g.setClip(0, titleY + slideY, GameCanvas.screenWidth,
                GameCanvas.screenHeight - titleY - 60);
        g.setColor(0xffffff);
        // Wrap width is the screen width less 40, drawn from x = 8. The TextWrap.lineCount left by
        // this call sets the scroll limits below.
        TextWrap.drawWrappedPlain(g, message,
                GameCanvas.screenWidth - 10 - 30, 8, titleY + scrollY + slideY, titleHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Moves the text up 8 pixels a frame until its bottom, counted as lineCount + 1 lines,
        // meets screenHeight - 60, then clamps exactly there. With a 320 screen, a lineHeight of
        // 12 and 10 lines, 160 + 11 * 14 = 314 is compared against 260, so scrollY stops at -54.
        if (scrollingUp) {
            if (titleY + scrollY + (TextWrap.lineCount + 1) * titleHeight > GameCanvas.screenHeight - 60) {
                scrollY -= 8;
                if (titleY + scrollY + (TextWrap.lineCount + 1) * titleHeight < GameCanvas.screenHeight - 60) {
                    scrollY = GameCanvas.screenHeight - 60
                            - (titleY + (TextWrap.lineCount + 1) * titleHeight);
                }
            }
        } else if (scrollingDown && scrollY < 0) {
            // Scrolls back toward the first line, never past scrollY = 0.
            scrollY += 8;
            if (scrollY > 0) {
                scrollY = 0;
            }
        }
        // After an action, or with no task, only the back label is shown.
        if (noTask || closing) {
            UiDrawer.drawShadowString(g, "\u8fd4\u56de", GameCanvas.screenWidth - 10,
                    GameCanvas.screenHeight - 5 + slideY, (byte) 40, 16777215, 0);
        } else {
            int color = 16769416;
            UiDrawer.drawShadowString(g, questName, GameCanvas.screenWidth / 2,
                    (titleY - titleHeight) + slideY, (byte) 17, color, 0);
            // arrowImage holds two stacked halves. The upper half is drawn at the top of the
            // scroll track and the lower half at its bottom.
            UiDrawer.drawImageClipped(g, arrowImage,
                    GameCanvas.screenWidth - 8 - arrowImage.getWidth(), (titleY - 5) + slideY,
                    arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, 0, (byte) 20);
            // scrollbar thumb position proportional to the text scroll
            int thumbOffset = Trig.scaleProportion(scrollY, GameCanvas.screenHeight - 60
                    - (titleY + (TextWrap.lineCount + 1) * titleHeight),
                    GameCanvas.screenHeight - 60 - arrowImage.getHeight() / 2 - 5 - tileImage.getHeight()
                            - (titleY - 5 + arrowImage.getHeight() / 2));
            // The tile is drawn as the thumb, just below the upper arrow half. Its offset is what
            // Trig.scaleProportion returns for the current scroll, the lowest allowed scroll and
            // the track length less the tile height.
            g.drawImage(tileImage, GameCanvas.screenWidth - 8 - 1 - arrowImage.getWidth() / 2
                            - tileImage.getWidth() / 2,
                    titleY - 5 + slideY + arrowImage.getHeight() / 2 + thumbOffset, 20);
            UiDrawer.drawImageClipped(g, arrowImage,
                    GameCanvas.screenWidth - 8 - arrowImage.getWidth(),
                    (GameCanvas.screenHeight - 60 - arrowImage.getHeight() / 2 - 5) + slideY,
                    arrowImage.getWidth(), arrowImage.getHeight() / 2, 0, arrowImage.getHeight() / 2,
                    (byte) 20);
            int x = GameCanvas.screenWidth / 2;
            int y = GameCanvas.screenHeight - 55;
            // Priority is complete, then abandon, then accept; refreshState sets only one of these
            // flags.
            if (canComplete) {
                prompt = "\u5b8c\u6210\u4efb\u52a1!?";
                actionText = "\u5b8c\u6210";
            } else if (canAbandon) {
                prompt = "\u653e\u5f03\u4efb\u52a1!?";
                actionText = "\u653e\u5f03";
            } else if (canAccept) {
                prompt = "\u63a5\u53d7\u4efb\u52a1!?";
                actionText = "\u63a5\u53d7";
            }

            backText = "\u8fd4\u56de";
            UiDrawer.drawShadowString(g, prompt, x, y + slideY, (byte) 17, 16777215, 0);
            color = 16777215;
            // The action label takes the title colour only when completion is available.
            if (canComplete) {
                color = 16769416;
            }

            // Anchors are MIDP Graphics flags: 36 is BOTTOM | LEFT, 40 is BOTTOM | RIGHT and 17 is
            // TOP | HCENTER.
            UiDrawer.drawShadowString(g, actionText, 10, GameCanvas.screenHeight - 5 + slideY, (byte) 36,
                    color, 0);
            UiDrawer.drawShadowString(g, backText, GameCanvas.screenWidth - 10,
                    GameCanvas.screenHeight - 5 + slideY, (byte) 40, 16777215, 0);
        }
    }

    private void animateSlide() {
        // On slide-in the speed starts at 0 and gains 10 per frame. On a 320 screen slideY goes
        // 320, 310, 290, 260, 220, 170, 110, 40 and then clamps to 0, so the panel opens on the
        // ninth frame.
        if (!open) {
            slideY -= slideSpeed;
            slideSpeed += 10;
            if (slideY <= 0) {
                // Speed resets to 5 for the later slide-out, which takes 8 frames: 5, 20, 45, 80,
                // 125, 180, 245, 320.
                slideSpeed = 5;
                slideY = 0;
                open = true;
            }
        }

        if (slidingOut) {
            slideY += slideSpeed;
            slideSpeed += 10;
            // Clamped at the bottom and flagged finished. Any later frame clamps it again.
            if (slideY >= GameCanvas.screenHeight) {
                slideY = GameCanvas.screenHeight;
                closing = false;
                finished = true;
            }
        }
    }

    private void drawFrame(Graphics g) {
        UiDrawer.drawFrame(g, frameImage, 0, slideY + GameCanvas.screenHeight / 2 - 40,
                GameCanvas.screenWidth, slideY + GameCanvas.screenHeight,
                true);
        // The second frame backs the prompt row and is left out when there is no action to offer.
        if (!noTask && !closing) {
            UiDrawer.drawFrame(g, frameImage, 0, slideY + GameCanvas.screenHeight - 60,
                    GameCanvas.screenWidth, slideY + GameCanvas.screenHeight - 30, true);
        }
    }

    public final void handleKey(int key) {
        // While closing, only action 18 gets through, and it goes straight to the slide-out.
        if (closing) {
            if (key != 18) {
                return;
            }
        } else {
            // Keys are ignored until the slide-in has finished.
            if (!open) {
                return;
            }

            switch (key) {
                // Confirm comes from action 17, 9 or 0. Since mapKeyToAction also returns 0 for
                // unmatched keys, those keys confirm too.
                case 17:
                case 9:
                case 0:
                    if (canAccept) {
                        // Accepting sets status 1 and copies fields 2, 1 and 3 of the task record
                        // into columns 2, 4 and 5. Column 5 later chooses the reward.
                        GameState.questStates[index][1] = 1;
                        int[] task = questTable.findTaskItem(index, GameState.questStates[index][0]);
                        GameState.questStates[index][2] = task[2];
                        GameState.questStates[index][3] = 0;
                        task = questTable.findTaskItem(index, GameState.questStates[index][0]);
                        GameState.questStates[index][4] = task[1];
                        task = questTable.findTaskItem(index, GameState.questStates[index][0]);
                        GameState.questStates[index][5] = task[3];
                        // Bounty task 3 hands over to another screen instead. The status is
                        // already 1, but closing is not set and the message is kept.
                        if (index == 1 && GameState.questStates[index][0] == 3) {
                            GameCanvasView.sceneArg = 7;
                            GameCanvas.requestedScreen = 27;
                            return;
                        }

                        message = new StringBuffer().append("\u63a5\u53d7\u4efb\u52a1").append(questName)
                                .append(".").toString();
                        scrollY = 0;
                        closing = true;
                        return;
                    }

                    if (canAbandon) {
                        // Dropping a bounty clears its task so a new one is rolled next time. The
                        // main quest keeps its stage.
                        if (index == 1) {
                            GameState.questStates[index][0] = -1;
                        }
                        GameState.questStates[index][1] = 0;
                        GameState.questStates[index][2] = 0;
                        GameState.questStates[index][3] = 0;
                        GameState.questStates[index][4] = 0;
                        GameState.questStates[index][5] = 0;
                        scrollY = 0;
                        message = new StringBuffer().append("\u653e\u5f03\u4e86\u4efb\u52a1").append(questName)
                                .append(".").toString();
                        closing = true;
                        return;
                    }

                    if (canComplete) {
                        scrollY = 0;
                        // The message is built before the stage moves on, so it shows the reward
                        // text of the quest just finished.
                        message = new StringBuffer()
                                .append("\u5b8c\u6210\u4e86\u4efb\u52a1!")
                                .append(questTable.getText(index, GameState.questStates[index][0],
                                        questTable.rewardColumn))
                                .toString();
                        if (index == 0) {
                            GameState.questStates[index][0]++;
                        } else {
                            GameState.questStates[index][0] = -1;
                        }
                        // reward entries are (type, amount) pairs from index 1: 0 = gold, 1 = experience
                        int[] reward = questTable.findReward(GameState.questStates[index][5]);

                        // The array must have odd length so that every type at an odd index has an
                        // amount after it. Types other than 0 and 1 are skipped.
                        for (int i = 1; i < reward.length; i += 2) {
                            if (reward[i] == 0) {
                                GameState.addGold(reward[i + 1]);
                            } else if (reward[i] == 1) {
                                GameState.addExp(reward[i + 1]);
                            }
                        }

                        // Column 5 is left as it is; the next accept overwrites it.
                        GameState.questStates[index][1] = 0;
                        GameState.questStates[index][2] = 0;
                        GameState.questStates[index][3] = 0;
                        GameState.questStates[index][4] = 0;
                        closing = true;
                    }
                    return;

                case 1:
                case 6:
                    // Action 1 or 6 scrolls toward the start, and 2 or 12 toward the end. Setting
                    // one flag clears the other, and handleKeyRelease clears it again.
                    scrollingDown = true;
                    scrollingUp = false;
                    return;

                case 2:
                case 12:
                    scrollingDown = false;
                    scrollingUp = true;
                    return;

                case 18:
                    // Action 18 falls out of the switch into the slide-out below.
                    break;

                default:
                    return;
            }
        }
        slidingOut = true;
    }

    /**
     * Clears only the scroll flag that matches the released key; other keys do nothing.
     */
    public final void handleKeyRelease(int key) {
        switch (key) {
            case 1:
            case 6:
                scrollingDown = false;
                break;

            case 2:
            case 12:
                scrollingUp = false;
        }
    }
}
