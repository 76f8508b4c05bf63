/*
 * Runs the campaign's city map screen. A loader spread over many frames fills in images one per
 * paint call. After that, each paint scrolls the map toward the current city (GameState.turns),
 * draws markers, clouds and the player arrow, and overlays whichever panel is open. Keys either
 * step the current city along the chain in cityCoords, or deploy a column of menu slots that slide
 * in from both screen edges; picking a slot opens an info, forge, trade, task, search or attack
 * panel. paint and handleKey share boolean flags that decide what is drawn and which handler
 * receives each key.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every method starts by comparing one of the static guard fields with an entry of
 * SplashCanvas.keyTable and returns at once when they differ, so a mismatch silently turns that
 * method into a no-op.
 */
public final class CityScreen
{

    /**
     * Sets up only the cheap parts: menu ids, the city table, the garrison table, the two
     * loading-bar images and the help icon. All other images are loaded frame by frame in
     * paintLoading, so paint must not reach the map code before loaded is true.
     */
    public CityScreen()
    {
        // Exactly two titles, which matches the 0 to 1 range that handleTaskKey wraps taskCursor
        // within.
        taskTitles = new String[] {
            "\u4E3B\u7EBF\u4EFB\u52A1", "\u652F\u7EBF\u4EFB\u52A1"
        };
        // paintMap draws iconImages[menuItems[i]] for each slot, so each menu id is also an index
        // into the icon array loaded from /city/. For example, menuSearch 9 shows iconImages[9].
        menuMove = 0;
        menuObserve = 1;
        menuForge = 2;
        menuTrade = 3;
        menuAttack = 4;
        menuTask = 8;
        menuSearch = 9;
        // Each row is one city: x and y on the map image, then the direction whose keys step
        // forward to the next city and the direction whose keys step back to the previous one. The
        // value 5 matches none of dirUp to dirRight (0 to 3), so the first city has no
        // backward step and the last has no forward step, which keeps GameState.turns inside these
        // four rows.
        cityCoords = new int[][] {
            {
                69, 277, 0, 5
            }, {
                162, 223, 0, 1
            }, {
                68, 118, 0, 1
            }, {
                88, 40, 5, 1
            }
        };
        // loadProgress grows by loadSpeed on each loading frame. It starts at 2 and only speeds up
        // once every resource is loaded.
        loadSpeed = 2;
        // Cities the player already holds are switched to faction 0 here by claimUnlockedCities
        // once the marker images load.
        garrisons = new CharacterTable();
        // paintLoading uses loadingImages[0] as the bar outline and loadingImages[1] as the fill
        // that is clipped by progress.
        loadingImages = UiDrawer.loadImages(2, 1, "/Battle/gameload/loading", ".png");
        helpImage = UiDrawer.loadImage("/city/help.png");
    }

    /**
     * Parks every marcher just off screen, even slots one slot width left of x = 0 and odd slots
     * at the right edge, and stacks them downward from y with a 2-pixel gap. All of them aim at
     * the same targetX. For example, y = 50 with a 30-pixel slot gives rows at 50, 82, 114 and so
     * on. slotFrame and marchers must already be loaded.
     */
    private void initMarchers(int x, int y)
    {
        if(guardD != SplashCanvas.keyTable[17])
            return;
        // Clearing troopsArrived makes paintMap run the slide-in branch on the next frames.
        troopsArrived = false;
        // All five marchers are reset even when the menu has only two items; paintMap only moves
        // and draws the first menuItems.length of them.
        for(int i = 0; i < marchers.length; i++)
        {
            if(marchers[i] == null)
                marchers[i] = new Marcher();
            if(i % 2 == 0)
                marchers[i].x = -slotFrame.getWidth();
            else
                marchers[i].x = GameCanvas.screenWidth;
            marchers[i].y = y + i * (2 + slotFrame.getHeight());
            marchers[i].targetX = x;
            // Each marcher starts from rest; paintMap adds 5 to its speed per frame until it
            // reaches the target.
            marchers[i].speed = 0;
        }

    }

    /**
     * Until loading ends only the progress screen is drawn. After that scrollMap paints the
     * background, at most one overlay goes on top, and the help dialog is painted last so it
     * covers everything.
     */
    public final void paint(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        if(!loaded)
        {
            paintLoading(g);
            return;
        }
        scrollMap(g);
        // While leaving is set only the map is drawn. The attack prompt takes precedence over the
        // menu panels, and paintMap (markers and marchers) is drawn only when no panel is open.
        if(!leaving)
            if(attackConfirmOpen)
                paintAttackPanel(g);
            else
            if(!panelOpen)
                paintMap(g);
            else
                paintMenuPanel(g);
        g.setColor(0);
        // paintClouds leaves the clip on the last cloud it drew, so the clip is widened again
        // before the side buttons are drawn.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if(!leaving && !attackConfirmOpen)
            paintSideButtons(g);
        // The HelpScreen is created lazily on the first frame with dialogOpen set. It is released
        // as soon as it reports closed, so the next opening builds a fresh one.
        if(dialogOpen)
        {
            if(dialog == null)
                dialog = new HelpScreen(true, 1);
            dialog.paint(g);
            if(dialog.closed)
            {
                dialog.release();
                dialog = null;
                dialogOpen = false;
            }
        }
    }

    /**
     * Each call draws the bar and loads at most one resource, in a fixed order, keeping every
     * frame short. Only when all of them exist does the final branch speed up progress and flip
     * loaded at 100.
     */
    private void paintLoading(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The clip width is Trig.scaleProportion of loadProgress against 100 and the fill image
        // width, so only a part of the fill shows. Anchor 17 is HCENTER|TOP and anchor 33 further
        // down is HCENTER|BOTTOM.
        g.setClip(GameCanvas.screenWidth / 2 - loadingImages[1].getWidth() / 2, (GameCanvas.screenHeight - 50) + 8, Trig.scaleProportion(loadProgress, 100, loadingImages[1].getWidth()), loadingImages[1].getHeight());
        g.drawImage(loadingImages[1], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 50) + 8, 17);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(loadingImages[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 50, 17);
        g.setColor(0xffffff);
        g.drawString((new StringBuffer("\u8BFB\u53D6\u4E2D...")).append(loadProgress * 100 / 100).append("%").toString(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 50, 33);
        // Progress advances even on frames that still load something, so it can pass 100 before
        // loading finishes. The last branch clamps it back to 100.
        loadProgress += loadSpeed;
        // The else-if chain loads only the first missing resource; a later one is never loaded in
        // the same frame as an earlier one.
        if(iconImages == null)
            iconImages = UiDrawer.loadImages(11, 0, "/city/", ".png");
        else
        if(panelBackground == null)
            panelBackground = UiDrawer.loadImage("/other/Frame/frame1.png");
        else
        if(slotFrame == null)
            slotFrame = UiDrawer.loadImage("/other/drawitem/kuang2.png");
        else
        if(pointImages == null)
        {
            pointImages = UiDrawer.loadImages(4, 0, "/city/point/", ".png");
            // Runs exactly once, on the frame the marker images arrive, after garrisons was built
            // in the constructor.
            claimUnlockedCities();
        } else
        if(playerArrow == null)
            playerArrow = UiDrawer.loadImage("/city/playerarrow.png");
        else
        if(cloudImage == null)
        {
            cloudImage = UiDrawer.loadImage("/city/toumcloud.png");
            // Math.abs of a remainder gives each cloud a frame from 0 to 4 and an x from 0 to
            // screenWidth - 1. The y range stops one cloud frame (a fifth of the image height)
            // above the bottom.
            clouds = new Box[10];
            random = new Random();
            for(int i = 0; i < clouds.length; i++)
            {
                clouds[i] = new Box();
                clouds[i].active = true;
                clouds[i].size = Math.abs(random.nextInt() % 5);
                clouds[i].x = Math.abs(random.nextInt() % GameCanvas.screenWidth);
                clouds[i].y = Math.abs(random.nextInt() % (GameCanvas.screenHeight - cloudImage.getHeight() / 5));
            }

        } else
        if(mapImage == null)
            mapImage = UiDrawer.loadImage("/city/map.png");
        else
        if(marchers == null)
            marchers = new Marcher[5];
        else
        {
            // With everything loaded, the step grows by 2 each frame, so progress rises by 2, 4, 6
            // and so on and reaches 100 quickly.
            loadSpeed += 2;
            if(loadProgress >= 100)
            {
                loadSpeed = 2;
                // Starts the map music and drops the loading images, which nothing draws after
                // loaded is true.
                MusicPlayer.playMidi("/mid/0.mid", -1);
                MusicPlayer.resume();
                loadingImages = null;
                loadProgress = 100;
                loaded = true;
            }
        }
    }

    /**
     * Indexes GameState.unlocks by city, so unlocks must hold at least as many entries as
     * cityCoords has rows (four). Any positive state, either 1 or 2, marks the city as the
     * player's.
     */
    private void claimUnlockedCities()
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        for(int i = 0; i < cityCoords.length; i++)
            if(GameState.unlocks[i] > 0)
                garrisons.setFaction(i, 0);

    }

    /**
     * The prompt offers to attack only when questStates[0][0] equals the previous city index and
     * questStates[0][1] is 1. For example, at turns 2 this needs questStates[0][0] == 1. Otherwise
     * a wrapped message is drawn with only a right-hand label.
     */
    private void paintAttackPanel(Graphics g)
    {
        if(guardD != SplashCanvas.keyTable[17])
            return;
        int rowHeight = UiDrawer.lineHeight + 2;
        UiDrawer.drawFrame(g, panelBackground, 0, GameCanvas.screenHeight / 2 + (statLabels.length * rowHeight) / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
        if(GameState.questStates[0][0] == GameState.turns - 1 && GameState.questStates[0][1] == 1)
        {
            UiDrawer.drawShadowString(g, (new StringBuffer("\u653B\u6253\u57CE\u5E02")).append(attackCityName).append("?").toString(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 2 * rowHeight + 15, (byte)17, 0xffffff, 0);
            UiDrawer.drawLeftRightText(g, 5, GameCanvas.screenHeight - 5, 0, "\u662F", "\u5426", 0xffffff, 0);
        } else
        {
            int textX = 20;
            // The wrapped text keeps textX as its left margin and one CJK character width free at
            // the right.
            int maxWidth = GameCanvas.screenWidth - textX - UiDrawer.cjkCharWidth;
            TextWrap.drawWrapped(g, (new StringBuffer("\u6682\u65E0\u653B\u6253")).append(attackCityName).append("\u7684\u8BA1\u5212,\u8BF7\u53BB\u57CE\u5185\u67E5\u8BE2\u4EFB\u52A1").toString(), maxWidth, textX, GameCanvas.screenHeight / 2 + 3 * rowHeight, rowHeight, (byte)20, 0xffffff, 0);
            UiDrawer.drawLeftRightText(g, 5, GameCanvas.screenHeight - 5, 0, "", "\u8FD4\u56DE", 0xffffff, 0);
        }
    }

    /**
     * Shows one sub-panel, checked in the order task, forge, trade, search, info. The plume image
     * is dropped whenever the task panel is not open, so it is reloaded the next time the task
     * panel appears.
     */
    private void paintMenuPanel(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        if(taskOpen)
            paintTaskPanel(g);
        else
        if(forgeOpen)
            paintForgePanel(g);
        else
        if(tradeOpen)
            paintTradePanel(g);
        else
        if(searchOpen)
            paintSearchResult(g);
        else
        if(infoOpen)
            paintCityInfo(g);
        if(!taskOpen)
            plumeImage = null;
    }

    /**
     * The SearchPanel shop is held in tradePanel. When finished, it is released and both flags are
     * cleared, returning to the deployed menu.
     */
    private void paintTradePanel(Graphics g)
    {
        if(guardC != SplashCanvas.keyTable[16])
            return;
        if(tradePanel == null)
            tradePanel = new SearchPanel();
        tradePanel.paint(g);
        if(tradePanel.finished)
        {
            tradePanel.release();
            tradePanel = null;
            tradeOpen = false;
            panelOpen = false;
        }
    }

    /**
     * Works like the trade panel: the ForgeScreen is built on first paint, its images are released
     * once it reports closed, and both flags are cleared so the marcher menu shows again.
     */
    private void paintForgePanel(Graphics g)
    {
        if(guardA != SplashCanvas.keyTable[14])
            return;
        if(forgePanel == null)
            forgePanel = new ForgeScreen();
        forgePanel.paint(g);
        if(forgePanel.closed)
        {
            forgePanel.releaseImages();
            forgePanel = null;
            panelOpen = false;
            forgeOpen = false;
        }
    }

    /**
     * Has two states. The list state draws both titles with a bobbing plume beside the row at
     * taskCursor. The detail state shows a QuestPanel built for the chosen row.
     */
    private void paintTaskPanel(Graphics g)
    {
        if(guardD != SplashCanvas.keyTable[17])
            return;
        if(!taskDetailOpen)
        {
            if(plumeImage == null)
                plumeImage = UiDrawer.loadImage("/other/drawitem/yumao0.png");
            int taskLineHeight = UiDrawer.lineHeight + 2;
            // The frame is sized for two text rows centred vertically on the screen.
            UiDrawer.drawFrame(g, panelBackground, 0, GameCanvas.screenHeight / 2 - (2 * taskLineHeight) / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 5 + (2 * taskLineHeight) / 2, true);
            for(int t = 0; t < taskTitles.length; t++)
                UiDrawer.drawShadowString(g, taskTitles[t], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight / 2 - taskLineHeight) + t * taskLineHeight, (byte)17, 0xffffff, 0);

            // The plume x moves left by plumeTicks, which cycles 0, 1, 2 on each call, giving a
            // small bob. The y steps one line per taskCursor.
            g.drawImage(plumeImage, (GameCanvas.screenWidth / 2 - 3 - 2 * UiDrawer.cjkCharWidth - plumeTicks) - plumeImage.getWidth(), ((GameCanvas.screenHeight / 2 - taskLineHeight) + 4) + taskCursor * taskLineHeight, 20);
            plumeTicks++;
            if(plumeTicks > 2)
                plumeTicks = 0;
            return;
        }
        // The QuestPanel is built from taskCursor on the first detail frame. Once finished it is
        // dropped without a release call and the list shows again.
        if(questPanel == null)
            questPanel = new QuestPanel(taskCursor);
        questPanel.render(g);
        if(questPanel.finished)
        {
            questPanel = null;
            taskDetailOpen = false;
        }
    }

    /**
     * searchResultKind is set by the search branch of handleMenuKey: 0 means gold and a possible
     * item, 1 an encounter that leads into battle, and 2 nothing found. Any other value draws only
     * the frame.
     */
    private void paintSearchResult(Graphics g)
    {
        if(guardD != SplashCanvas.keyTable[17])
            return;
        int rowHeight = UiDrawer.lineHeight + 2;
        // The frame reuses the four-row height of statLabels, even though this text has nothing to
        // do with those labels.
        UiDrawer.drawFrame(g, panelBackground, 0, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 5 + (statLabels.length * rowHeight) / 2, true);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch(searchResultKind)
        {
        default:
            return;

        case 2:
            // drawTypewriterText reveals the text over several frames through UiDrawer.charPos.
            // handleMenuKey reads the same charPos and lineEnds to decide whether a key finishes
            // the text or closes the result.
            UiDrawer.drawTypewriterText(g, 15, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2, GameCanvas.screenWidth - 5, statLabels.length * rowHeight, 0xffffff, 0, "\u641C\u7D22\uFF1A\u4EC0\u4E48\u90FD\u6CA1\u6709\u627E\u5230.....(\u5148\u53BB\u770B\u770B\u6709\u4EC0\u4E48\u4EFB\u52A1\u53EF\u4EE5\u63A5\u5427!)");
            break;

        case 0:
            String resultText = (new StringBuffer("\u641C\u7D22\uFF1A\u83B7\u5F97\u91D1\u94B1")).append(goldFound).append(" \u53D1\u73B0\u9053\u5177:").append(searchResultText).toString();
            UiDrawer.drawTypewriterText(g, 15, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2, GameCanvas.screenWidth - 5, statLabels.length * rowHeight, 0xffffff, 0, resultText);
            break;

        case 1:
            UiDrawer.drawTypewriterText(g, 15, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2, GameCanvas.screenWidth - 5, statLabels.length * rowHeight, 0xffffff, 0, (new StringBuffer("\u53D1\u73B0")).append(discoveredName).append(",\u5373\u5C06\u8FDB\u5165\u6218\u6597!").toString());
            break;
        }
    }

    /**
     * Draws one row per statLabels entry for the current city. Each value is placed after its
     * label at 65 + cjkCharWidth * label length; a four-character label puts the value at 65 + 4 *
     * cjkCharWidth.
     */
    private void paintCityInfo(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        int rowHeight = UiDrawer.lineHeight + 2;
        UiDrawer.drawFrame(g, panelBackground, 30, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 - 5, (GameCanvas.screenWidth - 50) + 20, (GameCanvas.screenHeight / 2 + 5 + 0) + (statLabels.length * rowHeight) / 2, true);
        for(int i = 0; i < statLabels.length; i++)
        {
            UiDrawer.drawShadowString(g, statLabels[i], 65, GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 + i * rowHeight, (byte)20, 0xfff18c, 0);
            switch(i)
            {
            case 0:
                UiDrawer.drawShadowString(g, garrisons.getName(GameState.turns), 65 + UiDrawer.cjkCharWidth * statLabels[i].length(), GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 + i * rowHeight, (byte)20, 0xffffff, 0);
                break;

            case 1:
                // The faction is drawn in 0xf846 when it equals the compared name, and in red
                // otherwise.
                int color = 0xf846;
                if(!garrisons.getFaction(GameState.turns).equals("\u5434"))
                    color = 0xff0000;
                UiDrawer.drawShadowString(g, garrisons.getFaction(GameState.turns), 65 + UiDrawer.cjkCharWidth * statLabels[i].length(), GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 + i * rowHeight, (byte)20, color, 0);
                break;

            case 2:
                UiDrawer.drawShadowString(g, garrisons.getPopulation(GameState.turns), 65 + UiDrawer.cjkCharWidth * statLabels[i].length(), GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 + i * rowHeight, (byte)20, 0xffffff, 0);
                break;

            case 3:
                int valueColor = 0xf846;
                // When the name differs from the compared one, the colour reflects the gap between
                // the general's and player levels: up to 5, up to 10, or more. For example,
                // general level 12 and level 5 give a gap of 7 and 0xff9f15.
                if(!garrisons.getFaction(GameState.turns).equals("\u5434"))
                    if(Math.abs(garrisons.getGeneralLevel(GameState.turns) - GameState.getLevel()) <= 5)
                        valueColor = 0xfff843;
                    else
                    if(Math.abs(garrisons.getGeneralLevel(GameState.turns) - GameState.getLevel()) <= 10)
                        valueColor = 0xff9f15;
                    else
                        valueColor = 0xff0000;
                UiDrawer.drawShadowString(g, garrisons.getGeneral(GameState.turns), 65 + UiDrawer.cjkCharWidth * statLabels[i].length(), GameCanvas.screenHeight / 2 - (statLabels.length * rowHeight) / 2 + i * rowHeight, (byte)20, valueColor, 0);
                break;
            }
        }

    }

    /**
     * Draws every city marker, the marker for city GameState.rounds, the animated arrow over the
     * current city unless the menu is deployed, and then moves the menu slots.
     */
    private void paintMap(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for(int i = 0; i < cityCoords.length; i++)
        {
            // The default faction index is 0, and the two compared names give 1 and 2. The result
            // is added to pointBaseIndex to pick the marker image.
            int faction = 0;
            if(garrisons.getFaction(i).equals("\u9B4F"))
                faction = 1;
            else
            if(garrisons.getFaction(i).equals("\u8700"))
                faction = 2;
            // The marker's bottom edge sits on the city point, because the image height is
            // subtracted before drawing with top anchor 17.
            g.drawImage(pointImages[pointBaseIndex + faction], (cityCoords[i][0] - 2 - scrollX) + 2, (cityCoords[i][1] - pointImages[0].getHeight()) + scrollY, 17);
        }

        // pointImages[3] marks the city stored in GameState.rounds, which the move menu item sets
        // to the city the player moves to.
        g.drawImage(pointImages[3], (cityCoords[GameState.rounds][0] - 2 - scrollX) + 2, (cityCoords[GameState.rounds][1] - pointImages[0].getHeight()) + scrollY, 17);
        if(!troopsVisible)
        {
            // playerArrow is a strip of four frames. The clip shows one quarter width, and the
            // image is shifted left by arrowFrameIndex quarters. With an 80-pixel strip, frame 2
            // starts 40 pixels to the left inside a 20-pixel clip.
            g.setClip((cityCoords[GameState.turns][0] - playerArrow.getWidth() / 8) - scrollX, (cityCoords[GameState.turns][1] - 10 - playerArrow.getHeight()) + scrollY, playerArrow.getWidth() / 4, playerArrow.getHeight());
            g.drawImage(playerArrow, ((cityCoords[GameState.turns][0] - playerArrow.getWidth() / 8) - arrowFrameIndex * playerArrow.getWidth() / 4) - scrollX, (cityCoords[GameState.turns][1] - 10 - playerArrow.getHeight()) + scrollY, 20);
        }
        // arrowTicks counts 0 to 3, so the arrow frame advances on every fourth call and wraps
        // from 3 back to 0.
        if(arrowTicks > 2)
        {
            arrowFrameIndex++;
            marcherFrame++;
            if(marcherFrame > 2)
                marcherFrame = 0;
            if(arrowFrameIndex > 3)
                arrowFrameIndex = 0;
            arrowTicks = 0;
        } else
        {
            arrowTicks++;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Only menuItems.length marchers are drawn. Their x is in map coordinates and shifts with
        // scrollX, while y already included scrollY when the menu was deployed.
        if(troopsVisible)
        {
            for(int i = 0; i < menuItems.length; i++)
            {
                int offset = 0;
                // Once the column has arrived, the selected slot is pushed 10 pixels left to mark
                // the cursor.
                if(menuCursor == i && troopsArrived)
                    offset = -10;
                g.drawImage(slotFrame, (marchers[i].x + offset) - scrollX, marchers[i].y, 20);
                g.drawImage(iconImages[menuItems[i]], ((offset + marchers[i].x) + slotFrame.getWidth() / 2) - scrollX, marchers[i].y + slotFrame.getHeight() / 2, 3);
                // While not arrived, even slots move right and odd slots move left toward targetX.
                // Because x moves before speed grows, cumulative travel is 0, 5, 15, 30, 50 and so
                // on, and x snaps to the target once it passes it. While returning, the same
                // acceleration carries them back off screen.
                if(!troopsArrived)
                {
                    if(i % 2 == 0)
                    {
                        marchers[i].x += marchers[i].speed;
                        if(marchers[i].x >= marchers[i].targetX)
                        {
                            marchers[i].x = marchers[i].targetX;
                            marchers[i].speed = 0;
                        } else
                        {
                            marchers[i].speed += 5;
                        }
                    } else
                    {
                        marchers[i].x -= marchers[i].speed;
                        if(marchers[i].x <= marchers[i].targetX)
                        {
                            marchers[i].x = marchers[i].targetX;
                            marchers[i].speed = 0;
                        } else
                        {
                            marchers[i].speed += 5;
                        }
                    }
                } else
                if(troopsReturning)
                    if(i % 2 == 0)
                    {
                        marchers[i].x -= marchers[i].speed;
                        if(marchers[i].x <= -slotFrame.getWidth())
                        {
                            marchers[i].x = -slotFrame.getWidth();
                            marchers[i].speed = 0;
                        } else
                        {
                            marchers[i].speed += 5;
                        }
                    } else
                    {
                        marchers[i].x += marchers[i].speed;
                        if(marchers[i].x >= GameCanvas.screenWidth)
                        {
                            marchers[i].x = GameCanvas.screenWidth;
                            marchers[i].speed = 0;
                        } else
                        {
                            marchers[i].speed += 5;
                        }
                    }
            }

            // Arrival needs every slot exactly on targetX. The loop returns at the first slot that
            // is not, so troopsArrived is set only when the last index is reached.
            if(!troopsArrived)
            {
                for(int i = 0; i < menuItems.length; i++)
                {
                    if(marchers[i].x != marchers[i].targetX)
                        return;
                    if(i == menuItems.length - 1)
                        troopsArrived = true;
                }

            } else
            if(troopsReturning)
            {
                // When every slot is back off screen, the deploying, troopsReturning and
                // troopsVisible flags are cleared, and handleKey goes back to map movement.
                for(int i = 0; i < menuItems.length; i++)
                {
                    if(i % 2 == 0)
                    {
                        if(marchers[i].x != -slotFrame.getWidth())
                            return;
                    } else
                    if(marchers[i].x != GameCanvas.screenWidth)
                        return;
                    if(i == menuItems.length - 1)
                    {
                        deploying = false;
                        troopsReturning = false;
                        troopsVisible = false;
                    }
                }

            }
        }
    }

    /**
     * Moves the view 6 pixels per frame to keep the current city in view. A positive scrollX
     * shifts the map left, up to the map width minus the screen width; scrollY runs from 0 down to
     * minus the height overflow. It then draws the map, the side buttons and the clouds.
     */
    private void scrollMap(Graphics g)
    {
        if(guardA != SplashCanvas.keyTable[14])
            return;
        int arrowOffset = 0;
        // arrowOffset is still 0 at this test, so it compares the raw city x with the screen
        // width. Beyond the edge it becomes minus an eighth of the arrow width; otherwise it
        // becomes plus a quarter.
        if(cityCoords[GameState.turns][0] + arrowOffset > GameCanvas.screenWidth)
            arrowOffset = -playerArrow.getWidth() / 8;
        else
            arrowOffset = playerArrow.getWidth() / 4;
        // For example, with a 480-pixel map on a 240-pixel screen, scrollX rises in steps of 6 to
        // at most 240 while the city stays right of the midline.
        if(cityCoords[GameState.turns][0] + arrowOffset > GameCanvas.screenWidth / 2)
        {
            scrollX += 6;
            if(scrollX > mapImage.getWidth() - GameCanvas.screenWidth)
                scrollX = mapImage.getWidth() - GameCanvas.screenWidth;
        }
        if(cityCoords[GameState.turns][1] + playerArrow.getHeight() > GameCanvas.screenHeight)
        {
            scrollY -= 6;
            if(scrollY < -(mapImage.getHeight() - GameCanvas.screenHeight))
                scrollY = -(mapImage.getHeight() - GameCanvas.screenHeight);
        }
        // Once the city is no longer past the midline, the view eases back toward scrollX 0, and
        // the same happens for scrollY toward 0 below.
        if(scrollX != 0 && cityCoords[GameState.turns][0] + arrowOffset <= GameCanvas.screenWidth / 2)
        {
            scrollX -= 6;
            if(scrollX <= 0)
                scrollX = 0;
        }
        if(scrollY != 0 && cityCoords[GameState.turns][1] + playerArrow.getHeight() <= GameCanvas.screenHeight)
        {
            scrollY += 6;
            if(scrollY >= 0)
                scrollY = 0;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(mapImage, -scrollX, scrollY, 20);
        // pointFrame cycles 0 to 2, advancing on every fifth call as pointTicks counts 0 to 4.
        if(pointTicks > 3)
        {
            pointFrame++;
            if(pointFrame > 2)
                pointFrame = 0;
            pointTicks = 0;
        } else
        {
            pointTicks++;
        }
        g.setColor(0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Side buttons are drawn before the clouds, so the clouds drift over them.
        if(!leaving && !attackConfirmOpen)
            paintSideButtons(g);
        paintClouds(g);
    }

    /**
     * The help icon shows unless the dialog, leaving or deploying state is active. On the map the
     * bottom corners show icons 6 and 7. With the menu arrived, the right corner shows icon 5. The
     * left corner appears only during trade or forge, showing icon 10 while the trade panel is
     * confirming and icon 7 otherwise.
     */
    private void paintSideButtons(Graphics g)
    {
        if(guardC != SplashCanvas.keyTable[16])
            return;
        if(!dialogOpen && !leaving && !deploying)
            g.drawImage(helpImage, GameCanvas.screenWidth - helpImage.getWidth(), 0, 20);
        if(!troopsVisible)
        {
            g.drawImage(slotFrame, 5, GameCanvas.screenHeight - slotFrame.getHeight(), 20);
            g.drawImage(slotFrame, (GameCanvas.screenWidth - 5) - slotFrame.getWidth(), GameCanvas.screenHeight - slotFrame.getHeight(), 20);
            g.drawImage(iconImages[6], 5 + slotFrame.getWidth() / 2, GameCanvas.screenHeight - slotFrame.getHeight() / 2, 3);
            g.drawImage(iconImages[7], (GameCanvas.screenWidth - 5) - slotFrame.getWidth() / 2, GameCanvas.screenHeight - slotFrame.getHeight() / 2, 3);
        } else
        if(troopsArrived && !taskOpen)
        {
            g.drawImage(slotFrame, (GameCanvas.screenWidth - 5) - slotFrame.getWidth(), GameCanvas.screenHeight - slotFrame.getHeight(), 20);
            g.drawImage(iconImages[5], (GameCanvas.screenWidth - 5) - slotFrame.getWidth() / 2, GameCanvas.screenHeight - slotFrame.getHeight() / 2, 3);
            if(tradeOpen || forgeOpen)
            {
                g.drawImage(slotFrame, 5, GameCanvas.screenHeight - slotFrame.getHeight(), 20);
                if(tradePanel != null && tradePanel.confirming)
                    g.drawImage(iconImages[10], 5 + slotFrame.getWidth() / 2, GameCanvas.screenHeight - slotFrame.getHeight() / 2, 3);
                else
                    g.drawImage(iconImages[7], 5 + slotFrame.getWidth() / 2, GameCanvas.screenHeight - slotFrame.getHeight() / 2, 3);
            }
        }
    }

    /**
     * The cloud image holds five stacked frames, and size picks which one shows through a
     * one-frame clip. Active clouds drift right 1 pixel per call and go inactive past the right
     * edge. Inactive clouds respawn at a random x up to half a screen width left of the edge.
     */
    private void paintClouds(Graphics g)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        for(int i = 0; i < clouds.length; i++)
            if(!clouds[i].active)
            {
                clouds[i].active = true;
                clouds[i].size = Math.abs(random.nextInt() % 5);
                clouds[i].x = -Math.abs(random.nextInt() % GameCanvas.screenWidth / 2);
                clouds[i].y = Math.abs(random.nextInt() % (GameCanvas.screenHeight - cloudImage.getHeight() / 5));
            } else
            {
                g.setClip(clouds[i].x, clouds[i].y, cloudImage.getWidth(), cloudImage.getHeight() / 5);
                g.drawImage(cloudImage, clouds[i].x, clouds[i].y - clouds[i].size * cloudImage.getHeight() / 5, 20);
                clouds[i].x++;
                if(clouds[i].x > GameCanvas.screenWidth)
                    clouds[i].active = false;
            }

    }

    /**
     * Drops only the cloud, arrow and map images before asking for garbage collection; the other
     * images stay referenced.
     */
    public final void release()
    {
        if(guardD != SplashCanvas.keyTable[17])
            return;
        cloudImage = null;
        playerArrow = null;
        mapImage = null;
        System.gc();
    }

    /**
     * Keys are ignored until loading ends. The help dialog then takes every key, leaving blocks
     * all input, and a deployed menu routes keys to handleMenuKey; otherwise keys move between
     * cities or open the menu.
     */
    public final void handleKey(int key)
    {
        if(guardA != SplashCanvas.keyTable[14])
            return;
        if(!loaded)
            return;
        boolean moveForward = false;
        boolean moveBackward = false;
        if(dialogOpen)
        {
            if(dialog != null)
                dialog.handleKey(key);
            return;
        }
        if(leaving)
            return;
        if(deploying)
        {
            handleMenuKey(key);
        } else
        {
            if(inputLocked)
                return;
            switch(key)
            {
            // Key 15 opens help and key 17 sets leaving; nothing in this class clears leaving
            // again.
            case 15:
                if(!leaving && !deploying)
                    dialogOpen = true;
                break;

            case 17:
                if(!leaving)
                    leaving = true;
                break;

            // The menu depends on the current city's unlock state: 1 gives five items, 0 gives
            // observe and attack, and 2 gives move and observe.
            case 0:
            case 9:
            case 18:
                if(!deploying)
                {
                    deploying = true;
                    troopsVisible = true;
                    if(GameState.unlocks[GameState.turns] == 1)
                        menuItems = (new int[] {
                            menuObserve, menuSearch, menuTask, menuTrade, menuForge
                        });
                    else
                    if(GameState.unlocks[GameState.turns] == 0)
                        menuItems = (new int[] {
                            menuObserve, menuAttack
                        });
                    else
                    if(GameState.unlocks[GameState.turns] == 2)
                        menuItems = (new int[] {
                            menuMove, menuObserve
                        });
                    // The column starts 20 pixels right of the city and is kept 20 pixels from the
                    // right edge. Its bottom must leave two slot heights plus 5 pixels at the foot
                    // of the screen, and its top is at least 5. For example, a 320-pixel screen
                    // with 30-pixel slots and five items gives a limit of 255 - 160 = 95.
                    int menuX = cityCoords[GameState.turns][0] + 20;
                    int menuY = cityCoords[GameState.turns][1] + scrollY;
                    if(menuX + slotFrame.getWidth() + 20 > GameCanvas.screenWidth)
                        menuX = (GameCanvas.screenWidth - 20) - slotFrame.getWidth();
                    if(menuY + (slotFrame.getHeight() + 2) * menuItems.length > (GameCanvas.screenHeight - 5) - 2 * slotFrame.getHeight())
                        menuY = ((GameCanvas.screenHeight - 5) - 2 * slotFrame.getHeight()) - (slotFrame.getHeight() + 2) * menuItems.length;
                    if(menuY < 5)
                        menuY = 5;
                    initMarchers(menuX, menuY);
                }
                break;

            // Each pair of keys is bound to one direction. It steps forward when the city's
            // forward direction matches and back when its backward direction matches.
            case 1:
            case 6:
                if(cityCoords[GameState.turns][2] == dirUp)
                    moveForward = true;
                if(cityCoords[GameState.turns][3] == dirUp)
                    moveBackward = true;
                break;

            case 2:
            case 12:
                if(cityCoords[GameState.turns][2] == dirDown)
                    moveForward = true;
                if(cityCoords[GameState.turns][3] == dirDown)
                    moveBackward = true;
                break;

            case 3:
            case 8:
                if(cityCoords[GameState.turns][2] == dirLeft)
                    moveForward = true;
                if(cityCoords[GameState.turns][3] == dirLeft)
                    moveBackward = true;
                break;

            case 4:
            case 10:
                if(cityCoords[GameState.turns][2] == dirRight)
                    moveForward = true;
                if(cityCoords[GameState.turns][3] == dirRight)
                    moveBackward = true;
                break;

            case 5:
            case 7:
            case 11:
            case 13:
            case 14:
            case 16:
            default:
                break;
            }
            // Stepping forward needs the current city to have unlock state 1 or 2; otherwise the
            // key is dropped. Stepping back has no unlock check, and the cityCoords direction
            // columns alone keep turns in range.
            if(moveForward)
            {
                if(GameState.unlocks[GameState.turns] == 1 || GameState.unlocks[GameState.turns] == 2)
                    GameState.turns++;
                else
                    return;
                menuCursor = 0;
            } else
            if(moveBackward)
            {
                GameState.turns--;
                menuCursor = 0;
            }
        }
    }

    /**
     * Releases go to the help dialog, and when a panel is open also to the trade or quest panel,
     * whichever exists.
     */
    public final void handleKeyReleased(int key)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        if(dialogOpen && dialog != null)
            dialog.handleKeyReleased(key);
        if(panelOpen)
        {
            if(tradeOpen && tradePanel != null)
                tradePanel.handleKeyRelease(key);
            if(taskOpen && questPanel != null)
                questPanel.handleKeyRelease(key);
        }
    }

    /**
     * Works in two modes. While a panel is open, keys go to that panel. Otherwise they drive the
     * slot column, but only after it has arrived and while it is not sliding out.
     */
    private void handleMenuKey(int key)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        if(panelOpen)
        {
            // When none of the five listed panel flags is set, any key clears panelOpen and
            // returns to the slot column.
            if(!tradeOpen && !searchOpen && !taskOpen && !forgeOpen && !attackConfirmOpen)
                panelOpen = false;
            if(attackConfirmOpen)
            {
                switch(key)
                {
                case 17:
                case 0:
                case 9:
                    // This must match the condition in paintAttackPanel. The city index goes out
                    // through sceneArg together with requestedScreen 27. Otherwise confirm does nothing
                    // and only key 18 leaves.
                    if(GameState.questStates[0][0] == GameState.turns - 1 && GameState.questStates[0][1] == 1)
                    {
                        GameCanvasView.sceneArg = GameState.turns;
                        GameCanvas.requestedScreen = 27;
                        panelOpen = false;
                    }
                    break;

                // Key 18 cancels the attack prompt and clears both flags.
                case 18:
                    panelOpen = false;
                    attackConfirmOpen = false;
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                default:
                    break;
                }
            } else
            if(infoOpen && key == 18)
            {
                infoOpen = false;
            } else
            if(forgeOpen)
            {
                if(forgePanel != null)
                    forgePanel.onKey(key);
            } else
            if(tradeOpen)
            {
                if(tradePanel != null)
                    tradePanel.handleKeyPress(key);
            } else
            if(searchOpen)
            {
                // The first confirm finishes the typewriter text, and the next one closes the
                // result. An encounter result hands off with requestedScreen 27, using the sceneArg set
                // when the search ran.
                if(UiDrawer.lineEnds != null)
                    if(UiDrawer.charPos >= UiDrawer.lineEnds[UiDrawer.lineIndex])
                    {
                        if(searchResultKind == 1)
                            GameCanvas.requestedScreen = 27;
                        UiDrawer.resetTypewriter();
                        panelOpen = false;
                        searchOpen = false;
                    } else
                    {
                        UiDrawer.charPos = UiDrawer.lineEnds[UiDrawer.lineIndex];
                    }
            } else
            if(taskOpen)
                handleTaskKey(key);
            // While a non-search panel is open, every key resets the typewriter, so the next text
            // starts from its first character.
            if(!searchOpen)
                UiDrawer.resetTypewriter();
            return;
        }
        // Selections are refused during slide-in and slide-out, so menuCursor always points at a
        // slot that is in place.
        if(troopsReturning || !troopsArrived)
            return;
        switch(key)
        {
        case 17:
        case 0:
        case 9:
            if(!panelOpen)
            {
                UiDrawer.resetTypewriter();
                panelOpen = true;
                // Move marks the previously held city (rounds) with state 2 and the current city
                // with state 1, then holds the current city. For example, rounds 0 and turns 1
                // give unlocks[0] = 2, unlocks[1] = 1 and rounds = 1, and the slots then slide
                // out.
                if(menuItems[menuCursor] == menuMove)
                {
                    GameState.unlocks[GameState.rounds] = 2;
                    GameState.unlocks[GameState.turns] = 1;
                    GameState.rounds = GameState.turns;
                    troopsReturning = true;
                    panelOpen = false;
                    return;
                }
                // Attack only records the city name and opens the prompt; panelOpen stays true so
                // later keys reach the attack branch.
                if(menuItems[menuCursor] == menuAttack)
                {
                    attackCityName = cityNames[GameState.turns];
                    attackConfirmOpen = true;
                    return;
                }
                if(menuItems[menuCursor] == menuObserve)
                {
                    if(!infoOpen)
                        infoOpen = true;
                    return;
                }
                if(menuItems[menuCursor] == menuForge)
                {
                    if(!forgeOpen)
                        forgeOpen = true;
                    return;
                }
                if(menuItems[menuCursor] == menuTrade)
                {
                    if(!tradeOpen)
                        tradeOpen = true;
                    return;
                }
                if(menuItems[menuCursor] == menuTask)
                {
                    taskOpen = true;
                    return;
                }
                if(menuItems[menuCursor] == menuSearch && !searchOpen)
                {
                    searchOpen = true;
                    // An ordinary search happens when questStates[1][0] is -1 or 3. Any other
                    // value is treated as a quest index that triggers an encounter.
                    if(GameState.questStates[1][0] == -1 || GameState.questStates[1][0] == 3)
                    {
                        if(GameState.searchUsed == 0)
                        {
                            searchResultKind = 0;
                            // Gold comes from Trig.randomInRange between 1 and 70 times the player
                            // level, and it is added whether or not an item is kept.
                            goldFound = Trig.randomInRange(1, 70 * GameState.getLevel());
                            // zero entries mean no item is found
                            int itemPool[] = {
                                0, 100, 0, 101, 0, 200, 0, 201, 0, 300,
                                0, 301, 0, 1, 0, 2, 0, 600, 0, 601,
                                0, 602, 0, 603, 0, 604
                            };
                            // 13 of the 26 entries are zero, one before each item id.
                            int itemId = itemPool[Trig.randomInRange(0, itemPool.length - 1)];
                            if(itemId != 0)
                            {
                                searchResultText = new ItemTable().getName(itemId);
                                // Ids from 100 to 499 go to equipment storage and all others to
                                // the item bag with count 1. If either store refuses, a suffix is
                                // added to the text and the item is not kept.
                                if(itemId >= 100 && itemId < 500)
                                {
                                    if(!GameState.addStorageSlot(itemId))
                                        searchResultText = (new StringBuffer(String.valueOf(searchResultText))).append(",\u88C5\u5907\u5DF2\u6EE1,\u4E22\u5F03").toString();
                                } else
                                if(!GameState.addItem(itemId, 1))
                                    searchResultText = (new StringBuffer(String.valueOf(searchResultText))).append(",\u7269\u54C1\u5DF2\u6EE1,\u4E22\u5F03").toString();
                            } else
                            {
                                searchResultText = "\u65E0";
                            }
                            GameState.addGold(goldFound);
                        } else
                        {
                            searchResultKind = 2;
                        }
                    } else
                    {
                        // The encounter name is MissionData text (1, questIndex, 5). sceneArg
                        // becomes 4 + questIndex, so quest 2 gives 6 for the battle screen that
                        // key handling requests later.
                        int questIndex = GameState.questStates[1][0];
                        searchResultKind = 1;
                        discoveredName = (new MissionData()).getText(1, questIndex, 5);
                        GameCanvasView.sceneArg = 4 + questIndex;
                    }
                    // Every search sets searchUsed to 1. While it stays 1, later ordinary
                    // searches take the nothing-found branch.
                    GameState.searchUsed = 1;
                }
            }
            return;

        // Key 18 starts the slide-out and resets the cursor to the first slot.
        case 18:
            if(!troopsReturning)
            {
                troopsReturning = true;
                menuCursor = 0;
            }
            return;

        // The cursor wraps: up from slot 0 goes to the last slot, and down from the last slot goes
        // back to 0.
        case 1:
        case 6:
            menuCursor--;
            if(menuCursor < 0)
                menuCursor = menuItems.length - 1;
            return;

        case 2:
        case 12:
            menuCursor++;
            if(menuCursor > menuItems.length - 1)
                menuCursor = 0;
            return;

        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        default:
            return;
        }
    }

    /**
     * In list mode up and down cycle between the two titles, confirm opens the detail view, and 18
     * closes the task panel. In detail mode keys pass to the QuestPanel.
     */
    private void handleTaskKey(int key)
    {
        if(guardB != SplashCanvas.keyTable[15])
            return;
        if(!taskDetailOpen)
        {
            switch(key)
            {
            case 1:
            case 6:
                taskCursor--;
                if(taskCursor < 0)
                    taskCursor = 1;
                return;

            case 2:
            case 12:
                taskCursor++;
                if(taskCursor > 1)
                    taskCursor = 0;
                return;

            case 17:
            case 0:
            case 9:
                // paintTaskPanel builds the QuestPanel on the next frame, so until then questPanel
                // is null and keys in detail mode are dropped.
                taskDetailOpen = true;
                return;

            case 18:
                panelOpen = false;
                taskOpen = false;
                taskCursor = 0;
                return;

            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            default:
                return;
            }
        }
        // Forwarding stops once paintTaskPanel sees finished and drops the panel.
        if(questPanel != null)
            questPanel.handleKey(key);
    }

    /**
     * The four labels line up with cases 0 to 3 in paintCityInfo's switch.
     */
    public String statLabels[] = {
        "\u57CE\u5E02  ", "\u52BF\u529B  ", "\u4EBA\u53E3  ", "\u5B88\u5C06  "
    };
    /**
     * Allocated as five slots during loading, which also caps the menu at five items.
     */
    public Marcher marchers[];
    public CharacterTable garrisons;
    public Random random;
    public Box clouds[];
    private SearchPanel tradePanel;
    private QuestPanel questPanel;
    private ForgeScreen forgePanel;
    private String taskTitles[];
    private Image slotFrame;
    private Image cloudImage;
    private Image mapImage;
    private int pointTicks;
    private int scrollX;
    private int scrollY;
    /**
     * Stays true from the deploy key until slide-out finishes, and routes keys to handleMenuKey
     * the whole time.
     */
    private boolean deploying;
    private boolean troopsVisible;
    private boolean panelOpen;
    private boolean infoOpen;
    private boolean searchOpen;
    private int goldFound;
    private boolean forgeOpen;
    private boolean tradeOpen;
    private int arrowFrameIndex;
    private int arrowTicks;
    /**
     * Only key 18 inside the attack prompt clears this flag; a confirmed attack leaves it set
     * while requesting screen 27.
     */
    private boolean attackConfirmOpen;
    private int marcherFrame;
    private boolean taskOpen;
    private int taskCursor;
    private int plumeTicks;
    private boolean loaded;
    private boolean dialogOpen;
    public HelpScreen dialog;
    public Image helpImage;
    /**
     * Each guard is compared with SplashCanvas.keyTable entries 14 to 17 at the top of the
     * methods; changing either side disables those methods.
     */
    public static int guardA = 0x7830;
    public static int guardB = 0xee7e;
    public static int guardC = 0x31ed;
    public static int guardD = 0x64da;
    public String cityNames[] = {
        "\u8944\u9633", "\u65B0\u91CE", "\u5B9B", "\u6D1B\u9633"
    };
    private Image panelBackground;
    private Image iconImages[];
    private Image playerArrow;
    private Image pointImages[];
    private Image plumeImage;
    private Image loadingImages[];
    private int pointFrame;
    private boolean inputLocked;
    /**
     * Once set by key 17, only the map is drawn and handleKey ignores every key.
     */
    public boolean leaving;
    private int menuItems[];
    private boolean troopsArrived;
    private boolean troopsReturning;
    private int menuCursor;
    private int searchResultKind;
    private String searchResultText;
    private String discoveredName;
    /**
     * Offset added to the faction index when choosing a city marker image.
     */
    private int pointBaseIndex;
    private String attackCityName;
    private boolean taskDetailOpen;
    private int loadProgress;
    private int loadSpeed;
    /**
     * These values are matched against columns 2 and 3 of cityCoords when arrow keys are handled.
     */
    public byte dirUp = 0;
    public byte dirDown = 1;
    public byte dirLeft = 2;
    public byte dirRight = 3;
    public byte menuMove;
    public byte menuObserve;
    public byte menuForge;
    public byte menuTrade;
    public byte menuAttack;
    public byte menuTask;
    public byte menuSearch;
    /**
     * Rows are indexed by GameState.turns and GameState.rounds, so both must stay within 0 to 3.
     */
    public int cityCoords[][];

}
