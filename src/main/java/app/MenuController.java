/*
 * Drives the game's menu screens: it creates a MenuView, switches between scenes, sets up each
 * scene's buttons and score texts, and turns button taps into game actions on the app singleton. A
 * tapped label is first looked up in a per-screen table of navigation targets; only labels with no
 * target reach the label-specific branches. Game-affecting actions are not run at tap time. They
 * are passed to hideScreenAndReport as an action code, which returns in a ScreenHiddenEvent after
 * the screen hides and is then dispatched to the game controller. start must run before any other
 * screen method, since it is the only place menuView is created.
 */
package app;

import android.util.Log;

import animations.AnimationFinishedEvent;

import app.events.MenuEvent;

import com.zenretec.ads.R;
import com.alvazo.flurry.FlurryAdapter;
import com.alvazo.j2me.Debug;
import com.alvazo.j2me.FontEx;
import com.alvazo.mgame.core.AppObject;
import com.alvazo.mgame.core.Event;
import com.alvazo.mgame.core.KeyEvent;
import com.alvazo.mgame.core.Timer;
import com.alvazo.mgame.core.TimerEvent;

import java.util.Hashtable;

import resources.Res;

import ui.MenuView;
import ui.ScreenCreatedEvent;
import ui.ScreenHiddenEvent;
import ui.TextObject;

public class MenuController extends AppObject
{
    private static Object NULL_OBJECT = new Object();
    private static final String SOUND_ON  = "sound_on";
    private static final String SOUND_OFF = "sound_off";
    private static final String MUSIC_ON = "music_on";
    private static final String MUSIC_OFF = "music_off";
    private static final String PLAY_LABEL = "play";
    private static final String ACTION_MODE_DISABLED = "action_mode_dis";
    private static final String ACTION_MODE = "action_mode";

    /**
     * Action codes handed to hideScreenAndReport and read back from
     * ScreenHiddenEvent.getReportedAction in handleScreenHiddenEvent; each value must stay
     * distinct so the switch there can tell them apart.
     */
    private static final int START_CAREER              = 5;
    private static final int START_ENDLESS_WITH_LEVEL  = 6;
    private static final int START_CAREER_WITH_LEVEL   = 7;
    private static final int SAVE_GAME_AND_STOP        = 0;
    private static final int RESUME                    = 1;
    private static final int RETRY                     = 2;
    private static final int COMPLETED                 = 3;
    private static final int FINISHED                  = 4;
    private static final int RESTORE_GAME              = 8;

    /**
     * Number of level buttons on the story and action screens; labels start at "1", so valid level
     * numbers are 1 to 7.
     */
    private static final int LEVELS_COUNT              = 7;
 
    private MenuView menuView;
    private Timer updateTimer;

    /**
     * Maps a screen id to a Hashtable of button label to target screen id, used by
     * getScreenIdForButton for plain navigation.
     */
    private Hashtable screensButtonsHash;
    /**
     * Zero-based level chosen on the story or action screen, stored before the screen hides and
     * read when the START_*_WITH_LEVEL action comes back.
     */
    private int level;
    /**
     * Screen shown before the most recent switch; only one step is kept, so repeated "back"
     * presses alternate between two screens.
     */
    private String prevScreen;
    /**
     * Wall-clock time of the last timer tick, used to compute the elapsed milliseconds passed to
     * update.
     */
    private long previousTime;

    /**
     * Subscribes to app stop and key notifications at construction, so cancel-key handling works
     * even before start creates the view.
     */
    public MenuController()
    {
        super();
        screensButtonsHash = new Hashtable();

        initScreensButtonsHash();

        updateTimer = new Timer();

        SpinitApp.getInstance().subscribeStopped(this);
        SpinitApp.getInstance().subscribeKey(this);
    }

    /**
     * Builds the navigation table; a label listed here for the current screen always navigates and
     * never reaches the specific branches in handleMenuEvent, which is why "back" on the story and
     * action screens goes to the main menu instead of prevScreen.
     */
    private void initScreensButtonsHash() 
    {
        Hashtable mainMenuButtons = new Hashtable();
        mainMenuButtons.put("info"           , "info_menu_scene");
        mainMenuButtons.put(ACTION_MODE, "action_menu_scene");
        screensButtonsHash.put(MenuView.SCREEN_MAIN_MENU, mainMenuButtons);

        Hashtable infoButtons = new Hashtable();
        infoButtons.put("back"               , MenuView.SCREEN_MAIN_MENU);
        infoButtons.put("about"              , "about_scene");
        infoButtons.put("how_to_play_big"    , "tutorial_scene");
        screensButtonsHash.put("info_menu_scene", infoButtons);

        Hashtable storyButtons = new Hashtable();
        storyButtons.put("back"              , MenuView.SCREEN_MAIN_MENU);
        screensButtonsHash.put("story_menu_scene", storyButtons);

        Hashtable actionButtons = new Hashtable();
        actionButtons.put("back"             , MenuView.SCREEN_MAIN_MENU);
        screensButtonsHash.put("action_menu_scene", actionButtons);

        Hashtable aboutButtons = new Hashtable();
        aboutButtons.put("back"              , "info_menu_scene");

        screensButtonsHash.put("about_scene", aboutButtons);        

        Hashtable pauseButtons = new Hashtable();
        pauseButtons.put("how_to_play" , "tutorial_scene");
        screensButtonsHash.put("paused_menu_scene", pauseButtons);
    }

    /**
     * Returns the target screen for a label on the current screen, or null if the screen has no
     * table or the label has no String entry. For example, "about" on info_menu_scene gives
     * "about_scene".
     */
    public String getScreenIdForButton(String buttonLabel)
    {
        Hashtable currentScreenButtonsHash = (Hashtable) screensButtonsHash.get(menuView.getCurrentScreenId());

        if (currentScreenButtonsHash != null)
        {
            Object hashObject = currentScreenButtonsHash.get(buttonLabel);
            if (hashObject != null && hashObject instanceof String)
            {
                String screenId = (String) currentScreenButtonsHash.get(buttonLabel);
                if (screenId != null)
                    return screenId;
            }
        }
        return null;
    }

    /**
     * Creates a new view on each call, starts a repeating tick with period 50, resets the time
     * base so the first delta is small, installs the view as the app's screen and opens the given
     * screen as the initial one.
     */
    public void start(String screenId)
    {
        menuView = new MenuView();
        menuView.subscribe(this);

        updateTimer.subscribe(this);
        updateTimer.schedule(50L, true);

        // Set right before the first tick can arrive, so the first delta covers only time since
        // start and not time since construction.
        previousTime = System.currentTimeMillis();

        SpinitApp.getInstance().setScreenView(menuView);
        startScreen(screenId, true);
        Sounds.getInstance().playMusicIfNotPlaying(R.raw.sp_menu_music);
    }

    /**
     * Result, time-up and pause scenes are laid over the game view by pushing, instead of
     * replacing it; handleScreenHiddenEvent pops them again.
     */
    private boolean isPushableScreen(String screenId)
    {
        return screenId.equals("completed_scene") || screenId.equals("time_is_up_scene") || screenId.equals("paused_menu_scene");
    }

    /**
     * Reuses the view made by start and reinstalls it as pushed overlay or as the only screen,
     * depending on the scene being restored.
     */
    public void restore(String screenId)
    {
        if (isPushableScreen(screenId))
            SpinitApp.getInstance().pushScreenView(menuView);
        else
            SpinitApp.getInstance().setScreenView(menuView);
        startScreen(screenId, true);
    }

    public void startPrevScreen()
    {
        startScreen(prevScreen);
    }

    private void startScreen(String screenId)
    {
        startScreen(screenId, false);
    }

    /**
     * Records the current screen as prevScreen before switching, so startPrevScreen can return to
     * it.
     */
    private void startScreen(String screenId, boolean isInitialScreen)
    {
        prevScreen = menuView.getCurrentScreenId();

        Debug.trace("start menu screen " + screenId + ", isInitialScreen " + isInitialScreen);

        menuView.setCurrentScreen(screenId, isInitialScreen);
    }

    /**
     * Runs when the view reports a new screen as created and shows or hides buttons to match saved
     * preferences and progress.
     */
    private void afterCreatingScreen(String screenId)
    {
        Debug.trace("MenuController: afterCreatingScreen " + screenId);
        if (screenId.equals("info_menu_scene") || screenId.equals("paused_menu_scene"))
        {
            // Each toggle shows the button for the current state: with music enabled, MUSIC_OFF is
            // hidden and MUSIC_ON shown, and tapping MUSIC_ON then turns music off.
            boolean musicEnabled = Prefs.getInstance().isMusicEnabled();
            boolean soundEnabled = Prefs.getInstance().isSoundEnabled();
            menuView.hideItem(MUSIC_OFF, musicEnabled);
            menuView.hideItem(MUSIC_ON, !musicEnabled);
            menuView.hideItem(SOUND_OFF, soundEnabled);
            menuView.hideItem(SOUND_ON, !soundEnabled);
        }
        else if (screenId.equals(MenuView.SCREEN_MAIN_MENU))
        {
            // With action mode enabled, the active ACTION_MODE button is shown, which the
            // navigation table links to action_menu_scene; otherwise only its disabled image
            // shows.
            if (Prefs.getInstance().isActionModeEnabled())
            {
                menuView.hideItemRaw(ACTION_MODE_DISABLED, true);
                menuView.hideItem(ACTION_MODE, false);
            }
            else
            {
                menuView.hideItemRaw(ACTION_MODE_DISABLED, false);
                menuView.hideItem(ACTION_MODE, true);
            }
        }
        else if (screenId.equals("story_menu_scene"))
        {
            // Story buttons 1 to passedPacks+1 are unlocked and the rest show their "_dis"
            // variant. With passedPacks = 2, buttons 1 to 3 are active and 4 to 7 disabled. Hex
            // strings match decimal here because labels never exceed 7.
            int passedPacks = Prefs.getInstance().getPassedPacks();
            int i;
            for (i = 0; i <= passedPacks; i++)
            {
                menuView.hideItemRaw(Integer.toHexString(i + 1) + "_dis", true);
                menuView.hideItem(Integer.toHexString(i + 1), false);
            }

            for (i = passedPacks + 1; i < LEVELS_COUNT; i++) 
            {
                menuView.hideItemRaw(Integer.toHexString(i + 1) + "_dis", false);
                menuView.hideItem(Integer.toHexString(i + 1), true);
            }
        }
        else if (screenId.equals("action_menu_scene"))
        {
            // Action buttons use an "l" suffix and unlock one fewer than the story screen: with
            // passedPacks = 2, buttons "1l" and "2l" are active and "3l" to "7l" disabled.
            int passedPacks = Prefs.getInstance().getPassedPacks();

            for (int i = 0; i < passedPacks; i++)
            {
                menuView.hideItemRaw(Integer.toHexString(i + 1) + "l_dis", true);
                menuView.hideItem(Integer.toHexString(i + 1) + "l", false);
            }

            for (int i = passedPacks; i < LEVELS_COUNT; i++) 
            {
                menuView.hideItemRaw(Integer.toHexString(i + 1) + "l_dis", false);
                menuView.hideItem(Integer.toHexString(i + 1) + "l", true);
            }
        } 
        else if (screenId.equals("completed_scene"))
            menuView.hideItemRaw("line", true);
    }

    /**
     * Lays out five centered score rows at fixed y positions, reading each value from the game
     * controller at the moment the completion animation ends.
     */
    private void createCompletedTextObjects()
    {
        createScoreString(104, AppResourceManager.getInstance().getString(R.string.STR_BASIC_SCORE), SpinitApp.getInstance().getGameController().getBasicScore());
        createScoreString(129, AppResourceManager.getInstance().getString(R.string.STR_COMBO_SCORE), SpinitApp.getInstance().getGameController().getComboScore());
        createScoreString(154, AppResourceManager.getInstance().getString(R.string.STR_TIME_SCORE), SpinitApp.getInstance().getGameController().getTimeScore());
        createScoreString(194, AppResourceManager.getInstance().getString(R.string.STR_LEVEL_SCORE), SpinitApp.getInstance().getGameController().getLevelScore());
        createScoreString(237, AppResourceManager.getInstance().getString(R.string.STR_TOTAL_SCORE), SpinitApp.getInstance().getGameController().getTotalScore());
    }

    /**
     * Places the loss text at y 77 and two score rows below it, spaced by the font height. With a
     * font height of 20, the current score goes at y 137 and the best score at y 167.
     */
    private void createTimeIsUpObjects()
    {
        FontEx textFont = AppResourceManager.getInstance().getFont(Res.FONT_RESULT);
        TextObject textObject = new TextObject(AppResourceManager.getInstance().getString(R.string.STR_LOSE_TEXT), textFont, 17);
        textObject.setPosition(menuView.getWidth() / 2, 77);

        menuView.addTextObject(textObject);

        int lineHeight = AppResourceManager.getInstance().getFont(Res.FONT_RESULT).getFontHeight();

        int scoreYPos = 117 + lineHeight;
        int bestScoreYPos = scoreYPos + lineHeight + 10;

        createScoreString(scoreYPos, AppResourceManager.getInstance().getString(R.string.STR_CURRENT_SCORE), SpinitApp.getInstance().getGameController().getTotalScore());
        createScoreString(bestScoreYPos, AppResourceManager.getInstance().getString(R.string.STR_BEST_SCORE), SpinitApp.getInstance().getGameController().getBestScore());
    }

    /**
     * Draws a label and its score as two text objects, centering the pair as one line. For a
     * screen width of 320, label width 150 and score width 60, the total is 210, startX is 55 and
     * the score starts at x 205.
     */
    private void createScoreString(int yPos, String text, int score)
    {
        FontEx textFont = AppResourceManager.getInstance().getFont(Res.FONT_RESULT);
        TextObject textObject = new TextObject(text, textFont, 36);

        FontEx scoreFont = AppResourceManager.getInstance().getFont(Res.FONT_RESULT);
        String scoreText = " " + getScoreText(score);
        TextObject scoreTextObject = new TextObject(scoreText, scoreFont, 36);

        int textWidth = textFont.getStringWidth(text);
        int scoreWidth = scoreFont.getStringWidth(scoreText);
        int totalWidth = textWidth + scoreWidth;
        int startX = (SpinitApp.getInstance().getWidth() - totalWidth) / 2;
        textObject.setPosition(startX, yPos);
        scoreTextObject.setPosition(startX + textWidth, yPos);

        menuView.addTextObject(textObject);
        menuView.addTextObject(scoreTextObject);
    }

    /**
     * Adds a comma every three digits counting from the right. For 1234567 (length 7), commas go
     * in at index 4 giving "1234,567", then at index 1 giving "1,234,567"; the next index is -2
     * and stops the loop. Numbers of three digits or fewer are returned unchanged.
     */
    public static String getScoreText(int score)
    {
        StringBuffer buffer = new StringBuffer(Integer.toString(score));
        if (buffer.length() > 3)
        {
            int insertSpacePosition = buffer.length() - 3;

            while (insertSpacePosition > 0)
            {
                buffer.insert(insertSpacePosition, ',');
                insertSpacePosition -= 3;
            }
        }
        Debug.trace("scores " + buffer.toString());

        return buffer.toString();
    }

    private void startGame(int mode, int level)
    {
        SpinitApp.getInstance().startGameController(mode, level);
    }

    /**
     * Dispatches by event type and returns false for every event.
     */
    @Override
    public boolean handleEvent(Event event)
    {
        if (event instanceof MenuEvent)
            handleMenuEvent((MenuEvent) event);
        else if (event instanceof TimerEvent)
        {
            TimerEvent e = (TimerEvent) event;
            if (e.getTimer() == updateTimer)
            {
                long currentTime = System.currentTimeMillis();

                // Elapsed time since the previous tick in milliseconds, cast to int, drives the
                // view's animations.
                update((int) (currentTime - previousTime));

                previousTime = currentTime;
            }
        }
        else if (event instanceof AnimationFinishedEvent)
            handleAnimationFinishedEvent();
        else if (event instanceof ScreenCreatedEvent)
        {
            ScreenCreatedEvent e = (ScreenCreatedEvent) event;
            afterCreatingScreen(e.getScreenId());
        }
        else if (event instanceof ScreenHiddenEvent)
            handleScreenHiddenEvent((ScreenHiddenEvent) event);
        else if (event instanceof KeyEvent)
        {
            KeyEvent keyEvent = (KeyEvent) event;
            // Only a press of the cancel key outside active gameplay opens the popup; releases and
            // other keys are ignored.
            if (keyEvent.getType() == KeyEvent.PRESSED && keyEvent.getCode() == KeyEvent.CODE_CANCEL && !SpinitApp.getInstance().isGameActive())
                SpinitApp.getInstance().openPopup();
        }
        return false;
    }

    /**
     * Adds a screen's dynamic content only after its entry animation has finished, so texts do not
     * appear while the screen is still animating in.
     */
    private void handleAnimationFinishedEvent()
    {
        Debug.trace("MenuController: handleAnimationFinishedEvent");
        String screenId = menuView.getCurrentScreenId();

        if (screenId.equals("completed_scene"))
        {
            menuView.hideItemRaw("line", false);
            createCompletedTextObjects();
        }
        else if (screenId.equals("time_is_up_scene"))
            createTimeIsUpObjects();
        else if (screenId.equals("tutorial_scene"))
        {
            createTutorialTexts();
            FlurryAdapter.logFlurryEvent("ENTER_HOW_TO_PLAY");
        }
        else if (screenId.equals("congrats_scene"))
        {
            // nothing to add on this screen
        } 
        else if (screenId.equals("about_scene"))
        {
            String version = "Version 1.0.0";
            // Version text centered horizontally at y 230 on the about screen.
            TextObject aboutText = new TextObject(version, AppResourceManager.getInstance().getFont(Res.FONT_RESULT_TEXT), 1);
            aboutText.setPosition(menuView.getWidth() / 2, 230);
            menuView.addTextObject(aboutText);
            FlurryAdapter.logFlurryEvent("ENTER_ABOUT");
        }
    }

    /**
     * Breaks the finish text into lines no wider than 285 and stacks them from y 130, one font
     * height apart, centered horizontally.
     */
    private void createFinishedTexts()
    {
    	final int textWidth = 285;
    	final int startY = 130;
    	int textY = startY;
    	int textX = SpinitApp.getInstance().getWidth() / 2;
    	
        FontEx font = AppResourceManager.getInstance().getFont(Res.FONT_RESULT);
        
        String strings[];
        
        strings = font.wrapString(AppResourceManager.getInstance().getString(R.string.STR_FINISH_TEXT), textWidth);
        
        for (int i = 0; i < strings.length; i++) 
        {
	        TextObject textObject = new TextObject(strings[i], font, 17);
	        textObject.setPosition(textX, textY);
        
	        menuView.addTextObject(textObject);
                
	        textY += font.getFontHeight();
         }
    }
    
    private void createTutorialTexts()
    {
    }

    /**
     * Navigation from the table takes priority. After that, story and action screens send every
     * remaining label to their level handlers, and all other labels are matched by name regardless
     * of screen, except where a branch checks the screen id.
     */
    private void handleMenuEvent(MenuEvent event)
    {
        Log.d("debug", "MenuController.handleMenuEvent " + event.getLabel());
        if (!handleNavigation(event.getLabel()))
        {
            if (event.getScreenId().equals("story_menu_scene"))
                handleStoryEvent(event);
            else if (event.getScreenId().equals("action_menu_scene"))
                handleActionEvent(event);
            else if (event.getLabel().equals("more_games"))
                startUrl("");                
            else if (event.getLabel().equals("back"))
            {
                // Labels named "back" that have no table entry for the current screen return to
                // the one remembered previous screen.
                startPrevScreen();
            }
            else if (event.getLabel().equals(SOUND_ON))
            {
                // Toggles save the preference and swap the visible button in place, without
                // rebuilding the screen.
                Prefs.getInstance().setSoundEnabled(false);
                menuView.hideItem(SOUND_ON, true);
                menuView.hideItem(SOUND_OFF, false);
                
                FlurryAdapter.logFlurryEvent("USER_DISABLE_SOUND");
            }
            else if (event.getLabel().equals(SOUND_OFF))
            {
                Prefs.getInstance().setSoundEnabled(true);
                menuView.hideItem(SOUND_ON, false);
                menuView.hideItem(SOUND_OFF, true);
            }
            else if (event.getLabel().equals(MUSIC_ON))
            {
                Prefs.getInstance().setMusicEnabled(false);
                menuView.hideItem(MUSIC_ON, true);
                menuView.hideItem(MUSIC_OFF, false);
                
                FlurryAdapter.logFlurryEvent("USER_DISABLE_MUSIC");
            }
            else if (event.getLabel().equals(MUSIC_OFF))
            {
                Prefs.getInstance().setMusicEnabled(true);
                menuView.hideItem(MUSIC_ON, false);
                menuView.hideItem(MUSIC_OFF, true);
            }
            else if (event.getLabel().equals("resume"))
                resumeGamePressed();
            else if (event.getLabel().equals("main_menu"))
                menuView.hideScreenAndReport(SAVE_GAME_AND_STOP);                
            else if (event.getLabel().equals("menu_prev"))
            {
                // From the purchase screen the game is stopped without saving and the main menu is
                // opened directly; from other screens the game is saved and stopped through the
                // hide report.
                if (event.getScreenId().equals("buy_me_scene"))
                {
                    startScreen(MenuView.SCREEN_MAIN_MENU);
                    Sounds.getInstance().playMusicIfNotPlaying(R.raw.sp_menu_music);
                    SpinitApp.getInstance().getGameController().stop();
                }
                else
                    menuView.hideScreenAndReport(SAVE_GAME_AND_STOP);
            }    
            else if (event.getLabel().equals("retry"))
                menuView.hideScreenAndReport(RETRY);
            else if (event.getLabel().equals("tap_to_continue"))
            {
                // On the completion scene the report is COMPLETED and on the congratulations scene
                // it is FINISHED; other screens ignore this label.
                if (event.getScreenId().equals("completed_scene"))
                {
                    menuView.hideItemRaw("line", true);
                    menuView.hideScreenAndReport(COMPLETED);
                    menuView.hideItemRaw("line", true);
                }
                else if (event.getScreenId().equals("congrats_scene"))
                    menuView.hideScreenAndReport(FINISHED);
            }   
            else if (event.getLabel().equals(PLAY_LABEL))
            {
                // An existing save takes priority and offers continue or new game; without one,
                // the free version starts a career directly and the full version opens level
                // selection.
                if (SpinitApp.getInstance().getGameController().haveGameSave())
                {
                    startScreen("continue_scene");
                }
                else if (Config.freeVersion)
                    menuView.hideScreenAndReport(START_CAREER);
                else
                    startScreen("story_menu_scene");
            }
            else if (event.getLabel().equals("continue"))
            {
                menuView.hideScreenAndReport(RESTORE_GAME);
            }            
            else if (event.getLabel().equals("start_new"))
            {
                // The save is deleted before a new game starts, so a later "play" no longer offers
                // to continue.
                SpinitApp.getInstance().getGameController().deleteGameSave();
                if (Config.freeVersion)
                    menuView.hideScreenAndReport(START_CAREER);
                else
                    startScreen("story_menu_scene");
            }    
            else if (event.getLabel().equals("poke"))
                startUrl("http://www.studio.example");                
            else if (event.getLabel().equals("twitter"))
            {
            }
            else if (event.getLabel().equals("facebook"))
            {
            }
            else if (event.getLabel().equals("get_full"))
            {
                // Opens the purchase screen, which becomes prevScreen's successor, and logs an
                // analytics event.
                startScreen("buy_me_scene");
                FlurryAdapter.logFlurryEvent("START_BUY_ME_FROM_MENU");
            }
            else if (event.getLabel().equals("get_full_arr"))
            {
                // Logs an analytics event and opens the store page in an external browser via the
                // app.
                FlurryAdapter.logFlurryEvent("START_BUY_FULL_VERSION");
                String buyUrl = "http://itunes.apple.com/us/app/spinzizzle/id371284139?mt=8";
                SpinitApp.getInstance().openUrl(buyUrl);
            }
        }
    }

    /**
     * Hides the pause screen and reports RESUME, so the game resumes only after the hide
     * completes.
     */
    public void resumeGamePressed()
    {
        menuView.hideScreenAndReport(RESUME);
    }

    /**
     * Runs after a screen finishes hiding; overlays are popped first so the game view is on top
     * before the reported action runs.
     */
    private void handleScreenHiddenEvent(ScreenHiddenEvent event)
    {
        if (isPushableScreen(event.getScreenId()))
            SpinitApp.getInstance().popScreenView();
        
        switch(event.getReportedAction())
        {
            case RESUME:
                SpinitApp.getInstance().getGameController().restore();
                break;
            case RESTORE_GAME:
                SpinitApp.getInstance().restoreGame();
                break;                
            case SAVE_GAME_AND_STOP:
                SpinitApp.getInstance().getGameController().saveGame();
                SpinitApp.getInstance().getGameController().stop();            
                Sounds.getInstance().playMusicIfNotPlaying(R.raw.sp_menu_music);
                break;
            // Retry first restores the game from its paused state, then restarts the level.
            case RETRY:
                SpinitApp.getInstance().getGameController().restore();
                SpinitApp.getInstance().getGameController().restartGame();
                break;
            // The game leaves its between-levels wait and resumes only if it is not over.
            case COMPLETED:
                SpinitApp.getInstance().getGameController().stopWaitingBetweenLevels();
                if (!SpinitApp.getInstance().getGameController().isGameOver())
                    SpinitApp.getInstance().getGameController().restore();
                break;
            case FINISHED:
                SpinitApp.getInstance().getGameController().stop();            
                Sounds.getInstance().playMusicIfNotPlaying(R.raw.sp_menu_music);
                break;
            case START_CAREER:
                startGame(GameController.MODE_CAREER, 0);
                break;
            // Both level starts use the zero-based level stored by handleActionEvent or
            // handleStoryEvent before the screen was hidden.
            case START_ENDLESS_WITH_LEVEL:
                startGame(GameController.MODE_ENDLESS, level);
                break;
            case START_CAREER_WITH_LEVEL:
                startGame(GameController.MODE_CAREER, level);
                break;
            default:
                assert(false) : "Unknown reported action " + event.getReportedAction();
        }
    }

    private void startUrl(String url)
    {
        SpinitApp.getInstance().openUrl(url);
    }

    /**
     * Reads the level from the first character of the label. For "3l", level is 3 and the stored
     * value is 2. Labels whose first character is not a digit from 1 to 7 are ignored.
     */
    private void handleActionEvent(MenuEvent event)
    {
        assert (event.getLabel().length() > 0);
        int level = event.getLabel().charAt(0) - '0';

        if (level > LEVELS_COUNT || level < 1)
            return;

        this.level = level - 1;
        menuView.hideScreenAndReport(START_ENDLESS_WITH_LEVEL);
        Hashtable params = new Hashtable();
        // The analytics parameter uses the one-based level number, not the stored zero-based
        // value.
        params.put("Mechanism", Integer.toString(level));
        FlurryAdapter.logFlurryEvent("ENTER_ACTION_MODE", params);        
    }    

    /**
     * Same parsing as handleActionEvent for story labels such as "5", which stores level 4 and
     * reports a career start at that level.
     */
    private void handleStoryEvent(MenuEvent event)
    {
        assert (event.getLabel().length() > 0);
        int level = event.getLabel().charAt(0) - '0';

        if (level > LEVELS_COUNT || level < 1)
            return;

        this.level = level - 1;
        menuView.hideScreenAndReport(START_CAREER_WITH_LEVEL);
    }

    /**
     * Returns true when the label has a target for the current screen and that screen was opened,
     * and false when handleMenuEvent must handle the label itself.
     */
    private boolean handleNavigation(String label)
    {
        String newScreenId = getScreenIdForButton(label);

        boolean result;

        if (newScreenId != null)
        {
            startScreen(newScreenId);
            result = true;
        }
        else
            result = false;

        return result;
    }

    /**
     * Forwards the elapsed time to the view, which advances its animations.
     */
    private void update(int deltaTime)
    {
        menuView.update(deltaTime);
    }
}
