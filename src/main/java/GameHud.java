/*
 * Runs the main menu and season screens of a football game as a numbered state machine. enterState
 * builds the widgets and panels for a state. update polls those widgets every frame and picks the
 * next state. changeState tears down the current state, copies option-list values into the saved
 * fields, records previousState, and then calls enterState. Five settings are read in the
 * constructor and written by writeState in the same order. A season is kept in SEASON_STORE: state
 * 19 saves it through population.save, and main-menu entry 2 loads it. State 13 hands the chosen
 * teams and options to the match scene and leaves through resetCamera. The states share the static
 * population, league, the selected opponent and the two ScoreBoards.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Exactly one state is live at a time, held in the inherited field state. A move between states
 * should go through changeState, because the teardown for the old state lives there and enterState
 * alone skips it.
 */
public final class GameHud extends BaseScene {

	/**
	 * Set after the first load() so that later loads skip the one-time setup: glyphFont,
	 * population, the caches and pools, and preparing screen 2. Only textFont, largeFont and the
	 * per-load resources are rebuilt on every load.
	 */
	private boolean assetsLoaded = false;

	/**
	 * Indexed by savedSpeed, which is row 0 of the state-12 list with five choices, and passed as
	 * the sixth argument of setupMatch. The constructor default speed of 2 passes 7.
	 */
	private static int[] ROUND_LENGTHS;

	// The season save store; Population.loadLeague gets it too.
	private static final String SEASON_STORE = "en_RMF2010_1D_LEAGUE";

	static {
		GameHud.ROUND_LENGTHS = new int[5];
		GameHud.ROUND_LENGTHS[0] = 3;
		GameHud.ROUND_LENGTHS[1] = 5;
		GameHud.ROUND_LENGTHS[2] = 7;
		GameHud.ROUND_LENGTHS[3] = 10;
		GameHud.ROUND_LENGTHS[4] = 15;
	}

	/**
	 * Main-menu entry last chosen (0 to 3). State 0 reselects it only when it builds a new menu,
	 * which happens only while activeMenu is null.
	 */
	private int menuMode = 0;
	/**
	 * Row 0 of the state-2 option list, which has two choices. A stored value of 1 turns sound off
	 * in the constructor when it is on.
	 */
	int savedLevel;
	/**
	 * Row 1 of the state-2 list, eleven choices from 0 to 10, mapped to volume (v + 1) * 10. The
	 * default 5 gives 60.
	 */
	private int savedDifficulty;
	/**
	 * Row 2 of the state-2 list, two choices. Its description comes from text 169 + value; it
	 * picks the intro text and image in state 13 and is passed to setupMatch.
	 */
	private int savedScore;
	/**
	 * Row 1 of the state-12 list (three choices). It is read back in changeState and handed to the
	 * match scene.
	 */
	int savedStage;
	private int savedSpeed;
	/**
	 * Value from 0 to 3 passed to the match scene. It is drawn by computeRarity, or taken from row
	 * 2 of state 12, but only while useRarity is true.
	 */
	private int rarity;

	/**
	 * The single open BoardScreen menu. openMenu and case 5 close the old one before replacing it,
	 * so it is disposed exactly once.
	 */
	private BoardScreen activeMenu;
	/**
	 * ButtonWidget with id 0, made by createBottomBar. States 1 and 5 to 20 treat any result of 0
	 * or more as "back".
	 */
	private ButtonWidget softKeyBar;
	/**
	 * ButtonWidget with id 1 and icon 7, made by createHintBar. Its press confirms or dismisses
	 * the text-style states.
	 */
	private ButtonWidget hintBar;
	/**
	 * Exists only in state 2. Item 0 holds the wrapped description of option row 2, or null for
	 * the other rows.
	 */
	private ScrollList listPanel;

	/**
	 * Every Layer added here is updated by updateComponents and disposed by clearComponents. State
	 * 5's onEvent relies on element 0 being the team-info panel.
	 */
	private Vector components = new Vector(); // 显示在界面上的组件

	/**
	 * Always set together with selectedTeam by selectIndex. This is the team drawn on the other
	 * side of the scoreboard and passed to the match scene.
	 */
	private int selectedIndex; // 当前选定的俱乐部索引
	private Chromosome selectedTeam; // 当前选定的俱乐部
	/**
	 * Read by states 14 and 16. A value of 0 shows the result screen and 1 moves on.
	 */
	public int stepIndex;

	/**
	 * Read for goals, the event list and the statistics in buildSquadTable. The pair is given to
	 * league.recordResult once per match.
	 */
	public ScoreBoard homeTeam; // 当前轮次主场
	public ScoreBoard awayTeam; // 当前轮次客场
	/**
	 * Sub-step of state 8. 0 loads the league, 1 shows the intro panel, 2 builds the league menu,
	 * 3 reshows that menu, and 4 shows the resumed-season panel.
	 */
	private int leagueStep;
	/**
	 * League-menu entry to highlight the next time the menu is rebuilt in step 2.
	 */
	private int choiceIndex;
	/**
	 * State 9 shows the fixture list at 0 and one round's pairings at 1.
	 */
	private int pickStage;
	/**
	 * Round row picked in the state-9 fixture list. It starts at league.round.
	 */
	private int matchIndex;

	/**
	 * Sub-step of state 1. 0 opens the team picker, 1 checks the pick, 2 builds the menu, and 3
	 * reshows it.
	 */
	private int loadStep;
	/**
	 * 0 sends the match through setupMatch with the state-13 intro page. 1 uses configureDefault
	 * and intro image 3.
	 */
	private int resultMode;

	/**
	 * Sub-step of state 27. Main-menu entry 3 starts it at 0; league entry 7 jumps straight to 1
	 * with menuResult already set.
	 */
	private int subStep;

	/**
	 * Wrap width for the state-2 description, which is the frame width minus 48.
	 */
	private int panelWidth;

	/**
	 * State 18 shows the season summary at 0 and the two-entry choice list at 1.
	 */
	private int trophyStage;
	/**
	 * Selection in the state-18 list, kept so that returning from states 10 or 20 restores it.
	 */
	private int listSelect;
	/**
	 * Entry to highlight when the state-1 menu is rebuilt. After a match it is 1.
	 */
	private int menuChoice;
	/**
	 * State that the state-26 message returns to when dismissed.
	 */
	private int failState;

	/**
	 * Header strip built in load(). Most states replace its item 1 with their title, and league
	 * entry 8 reuses that item as the pre-match title.
	 */
	private ScrollList messageBox;

	/**
	 * Title handed to drawScoreboard in state 12.
	 */
	byte[] pendingData;
	/**
	 * Title for the state-15 table. It is dropped when state 15 is left.
	 */
	private byte[] pendingTitle;

	/**
	 * Where state 11 goes back to: 8 from the league menu, 14 from the result screen.
	 */
	private int returnToState;
	/**
	 * State 13 shows two pages. A value of 0 means the first page is up, so the next confirm shows
	 * page two instead of starting the match.
	 */
	private int roundCounter;

	/**
	 * Lets state 14 be re-entered, for example after viewing tables 15 or 11, without recording
	 * the result or advancing the round a second time.
	 */
	private boolean resultRecorded;

	/**
	 * State passed to resetCamera once the match has been configured: 16 for a single match, 14
	 * for a league match, or returnState for state 27.
	 */
	private int nextState;
	private int returnState;
	/**
	 * Index chosen in the state-5 picker, or -1 when it was cancelled. States 1, 8 and 27 test for
	 * -1 before using it.
	 */
	private int menuResult;

	/**
	 * Selection in the state-14 list, saved on leaving so that coming back keeps the cursor.
	 */
	private int progressValue;

	private League league;

	private byte[] titleText;

	/**
	 * Vertical position of the lineup and tactics drawing. onEvent reuses it when the formation
	 * changes.
	 */
	private int messageY;
	/**
	 * Turns on row 2 of the state-12 list and decides whether changeState copies that row into
	 * rarity. League matches keep the value from computeRarity.
	 */
	private boolean useRarity;
	/**
	 * Picks the state-19 entry set: 0 has three entries, which include the return to the league,
	 * and 1 has two.
	 */
	private int menuVariant;
	/**
	 * The four fields below are size and padding for the state-26 overlay. showMessage fills them
	 * in.
	 */
	private int messageWidth;
	private int messageHeight;
	private int messagePad;
	private int messageInset;
	/**
	 * Font and wrapped lines for the state-26 text, released when that state is left.
	 */
	private Object[] overlayArgs;

	/**
	 * Picks by an index from random(14), so each value is weighted by how often it appears in the
	 * table: nine 0s, two 1s, two 2s and one 3.
	 */
	private void computeRarity() {
		this.rarity = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3 }[this.random(14)];
	}

	/**
	 * Defaults apply first, and the stored record then overwrites them one int at a time in
	 * writeState's order. A missing record leaves all defaults. If a read fails partway, the
	 * values already read stay and the rest keep their defaults.
	 */
	public GameHud() throws IOException {
		this.savedLevel = 0;
		this.savedDifficulty = 5;
		this.savedScore = 0;
		this.savedStage = 0;
		this.savedSpeed = 2;
		DataInputStream stream = null;
		try {
			stream = this.openRecord(GameState.SETTINGS_STORE);
			if (stream != null) {
				this.savedLevel = stream.readInt();
				this.savedDifficulty = stream.readInt();
				this.savedScore = stream.readInt();
				this.savedStage = stream.readInt();
				this.savedSpeed = stream.readInt();
			}
		} catch (Exception ignored) {
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// Sound may be absent. The saved volume is applied only when it exists.
		if (GameState.sound != null) {
			if (this.savedLevel == 1 && GameState.sound.enabled) {
				GameState.sound.toggleEnabled();
			}

			GameState.sound.setVolume((this.savedDifficulty + 1) * 10);
		}
	}

	/**
	 * Must write the same five ints in the same order that the constructor reads them back.
	 */
	@Override
	public final void writeState(DataOutputStream stream) throws IOException {
		stream.writeInt(this.savedLevel);
		stream.writeInt(this.savedDifficulty);
		stream.writeInt(this.savedScore);
		stream.writeInt(this.savedStage);
		stream.writeInt(this.savedSpeed);
	}

	/**
	 * Collects garbage before and after building. needsRepaint is set at the end only on paths
	 * that leave through break; steps that call changeState and return let the re-entered state
	 * set it instead.
	 */
	private void enterState(int state) {
		System.gc();
		this.state = state;

		stateSwitch:
		switch (this.state) {
		// Resets the session: the population, the chosen team and the league are dropped. The
		// ten-entry menu is built only when none exists, which keeps it alive across states 2 to 4
		// that return here.
		case 0:
			this.releaseResources();
			GameHud.population.reset();
			this.selectedTeam = null;
			this.league = null;
			this.invalidate(true);
			if (this.activeMenu == null) {
				this.openMenu(new Object[] { this.loadText(36), this.loadText(0), this.loadText(38), this.loadText(39), this.loadText(40), this.loadText(1), this.loadText(2), this.loadText(42), this.loadText(43), this.loadText(35) }, new byte[0]);
				this.activeMenu.setSelected(this.menuMode);
			}
			this.activeMenu.show();
			break;
		// A multi-step flow driven by loadStep. Each step that returns re-enters through
		// changeState, so the teardown and the picker result both take effect before the next step
		// runs.
		case 1:
			try {
				switch (this.loadStep) {
				case 0:
					GameHud.app.needsRepaint = false;
					GameHud.app.showLoading();
					this.clearStatus("");
					GameHud.app.hideLoading();
					this.titleText = this.loadText(62);
					// State 5 returns to nextScreen after a pick, so this routes the picked index
					// back into state 1 at step 1.
					this.nextScreen = this.state;
					++this.loadStep;
					this.changeState(5);
					return;
				case 1:
					// -1 is the value state 5 stores when its back key is used.
					if (this.menuResult == -1) {
						this.changeState(0);
						return;
					}
					++this.loadStep;
					// Selects population team 0 as the player's side. The picked index is applied
					// as the opponent at step 2.
					GameHud.setMatchIndex(0);
					GameHud.population.side = 0;
					this.changeState(this.state);
					return;
				case 2:
					if (this.menuResult == -1) {
						this.changeState(0);
						return;
					}
					// menuResult still holds the picker's index, because the re-entry at step 1
					// does not clear it.
					this.selectIndex(this.menuResult);
					this.openMenu(new Object[] { this.loadText(0), new Object[] { this.loadText(44), this.loadText(46), this.loadText(4) }, this.loadText(45), this.loadText(1) }, new byte[0]);
					this.createBottomBar(5);
					this.activeMenu.setSelected(this.menuChoice);
					this.activeMenu.show();
					++this.loadStep;
					break stateSwitch;
				case 3:
					this.activeMenu.show();
					this.createBottomBar(5);
					break stateSwitch;
				default:
					break stateSwitch;
				}
			} catch (Exception ignored) {
				break;
			}
		// Option list with rows of 2, 11 and 2 choices, seeded from the saved fields. changeState
		// reads the values back when the state is left.
		case 2:
			this.drawFrame(19, 36, 281, 180, this.loadText(1));
			this.skin = new ScrollableList(this, new byte[][] { this.loadText(101), this.loadText(104), this.loadText(12) }, new byte[][][] {
					{ this.loadText(102), this.loadText(103) },
					{ GameHud.toBytes("0"), GameHud.toBytes("1"), GameHud.toBytes("2"), GameHud.toBytes("3"), GameHud.toBytes("4"), GameHud.toBytes("5"), GameHud.toBytes("6"), GameHud.toBytes("7"), GameHud.toBytes("8"), GameHud.toBytes("9"), GameHud.toBytes("10") },
					{ this.loadText(13), this.loadText(14) } }, this.loadIcon(9), 52);
			this.skin.style = 0;
			this.skin.setValue(0, this.savedLevel);
			this.skin.setValue(1, this.savedDifficulty);
			this.skin.setValue(2, this.savedScore);
			this.skin.setPosition(160, this.originY + 38, 17);
			this.skin.show();
			this.addComponent(this.skin);
			// createListPanel positions itself under the option list, so it needs skin built
			// first.
			this.createListPanel();
			this.addComponent(this.listPanel);
			this.createHintBar();
			break;
		case 3:
			// Shows the text queued in ScrollList under the title of the menu entry selected in
			// activeMenu. Callers leave the menu open so the title can be read.
			this.showMenu(ScrollList.drainPending());
			this.createHintBar();
			break;
		case 4:
			// Queues the screen image's content for the panel before showing it.
			ScrollList.runScript(this.loadScreenImage(0), 227);
			this.showMenu(ScrollList.drainPending());
			this.createHintBar();
			break;
		// Team picker: entry 0 is the locked title and each further entry is a team name, with the
		// team index as its id. Picks and cancels are handled in update.
		case 5: {
			final int teamCount = GameHud.population.pairCount;
			final Object[] entries = new Object[teamCount + 1];
			final byte[] ids = new byte[teamCount];
			entries[0] = this.titleText;
			for (byte team = 0; team < teamCount; ++team) {
				entries[team + 1] = GameHud.population.teams[team].name;
				ids[team] = team;
			}
			this.closeMenu();
			this.activeMenu = new BoardScreen(this, 5, entries, ids, 0.5f, false, 1, 62, 26, 120, this.messageBox);
			this.activeMenu.lockFirstNode();
			// 1 % teamCount selects 1 unless there is a single team, which gives 0.
			this.activeMenu.setSelected(1 % teamCount);
			this.activeMenu.show();
			this.drawFrame(32, 120, 256, 96, null);
			// Info panel showing the description of the team under the cursor. onEvent rewraps it
			// when the cursor moves.
			final ScrollList info = new ScrollList(this, this.originX + 24, this.originY + 22, this.width - 24 - 24, this.height - 22 - 22, 17, 0, new Object[] { GameHud.glyphFont, this.wrapText(GameHud.population.teams[this.activeMenu.getCursorIndex()].description, GameHud.glyphFont, this.width - 24 - 24) });
			info.wrapContent();
			this.addComponent(info);
			this.createBottomBar(6);
			break;
		}
		// Lineup editor. selectedRow -1 means no player is held, so the first tap in update marks
		// a row and the second tap swaps.
		case 6:
			this.messageBox.setItem(1, this.loadText(46));
			this.showTitle(GameHud.population.ownTeam.name);
			this.selectedRow = -1;
			this.drawPanel(56);
			this.initTable();
			this.board.show();
			this.board.setCursor(0);
			this.showPlayerInfo(GameHud.population.ownTeam.lineup[0]);
			this.createHintBar();
			break;
		// Shows the lineup and tactics side by side. onEvent redraws the tactics when the
		// formation list changes.
		case 7:
			this.messageBox.setItem(1, this.loadText(4));
			this.loadImages(11, 12);
			this.messageY = 136;
			this.drawLineup(-1, 80, this.messageY, -1, 1);
			this.drawTactics(217, this.messageY, GameHud.bufferGraphics, null);
			break;
		case 8:
			try {
				// Checked before any step: once every round has been played, the trophy flow in
				// state 18 replaces the league menu.
				if (this.league != null && this.league.round == this.league.roundCount) {
					if (GameState.sound != null) {
						GameState.sound.play(3, 1);
					}
					this.trophyStage = 0;
					this.listSelect = 0;
					this.changeState(18);
					return;
				}
				switch (this.leagueStep) {
				case 0:
					GameHud.app.needsRepaint = false;
					GameHud.app.showLoading();
					this.clearStatus("");
					// Reads the league definition and any stored season through the same store
					// name that the save in state 19 writes.
					GameHud.population.loadLeague("1d_league.bin", GameHud.SEASON_STORE);
					this.league = (League) GameHud.population.competition;
					GameHud.app.hideLoading();
					++this.leagueStep;
					this.choiceIndex = 0;
					// Seeding 0 makes step 1 take the non-cancel path and select team 0.
					this.menuResult = 0;
					this.changeState(this.state);
					return;
				case 1:
					if (this.menuResult == -1) {
						this.changeState(0);
						return;
					}
					GameHud.setMatchIndex(this.menuResult);
					this.messageBox.setItem(1, this.loadText(38));
					// Queued items mix fonts, wrapped lines and separators, in the same way as the
					// {font, lines} arrays passed elsewhere. drainPending hands them all to
					// showPanel at once.
					ScrollList.addPending(this.wrapText(this.substitute(this.formatText(64, this.league.title), GameHud.population.ownTeam.name), GameHud.glyphFont, 227));
					ScrollList.addSeparator();
					ScrollList.addPending(this.wrapText(this.league.description, GameHud.glyphFont, 227));
					ScrollList.addSeparator();
					ScrollList.addPending(this.wrapText(this.formatText(65, GameHud.formatCount()), GameHud.glyphFont, 227));
					ScrollList.addPending(GameHud.textFont);
					ScrollList.addSeparator();
					ScrollList.addPending(this.loadText(69));
					this.showPanel(this.loadText(63), ScrollList.drainPending());
					// Draws the rarity for the next league match. State 14 redraws it after each
					// result.
					this.computeRarity();
					this.createHintBar();
					break stateSwitch;
				case 2:
					this.openMenu(new Object[] { null, new Object[] { this.loadText(47), this.loadText(48), this.loadText(49), this.loadText(50) }, new Object[] { this.loadText(44), this.loadText(46), this.loadText(4), this.loadText(40) }, this.loadText(45), this.loadText(1), this.loadText(2) },
							new byte[0]);
					// selectMatch needs the menu just opened, because it writes the round label
					// into the menu's cursor.
					this.selectMatch(this.league.round);
					this.activeMenu.setSelected(this.choiceIndex);
					this.activeMenu.show();
					this.createBottomBar(5);
					++this.leagueStep;
					break stateSwitch;
				case 3:
					this.activeMenu.show();
					this.createBottomBar(5);
					break stateSwitch;
				// Panel shown after a season is loaded. It names round league.round + 1, so a save
				// made after three rounds shows round 4.
				case 4:
					this.choiceIndex = 0;
					this.messageBox.setItem(1, this.league.title);
					ScrollList.addPending(this.wrapText(this.substitute(this.substitute(this.formatText(71, this.league.title), GameHud.toBytes(new StringBuffer().append("").append(this.league.round + 1).toString())), GameHud.population.ownTeam.name), GameHud.glyphFont, 227));
					ScrollList.addSeparator();
					ScrollList.addPending(this.wrapText(this.league.description, GameHud.glyphFont, 227));
					ScrollList.addSeparator();
					ScrollList.addPending(this.wrapText(this.formatText(65, GameHud.formatCount()), GameHud.glyphFont, 227));
					ScrollList.addPending(GameHud.textFont);
					ScrollList.addSeparator();
					ScrollList.addPending(this.loadText(69));
					this.showPanel(this.loadText(70), ScrollList.drainPending());
					this.createHintBar();
					break stateSwitch;
				default:
					break stateSwitch;
				}
			} catch (Exception ignored) {
				break;
			}
		// Stage 0 lists all rounds, with the cursor on matchIndex. Stage 1 lists one round's
		// pairings and marks the player's match.
		case 9: {
			switch (this.pickStage) {
			case 0:
				this.messageBox.setItem(1, this.loadText(48));
				this.showTitle(this.loadText(94));
				this.drawPanel(38);
				this.board.setData(this.league.getFixtureTable(), new byte[][] { this.loadText(116), this.loadText(97) }, new int[0], new int[0], null, TableView.repeat(6, this.league.roundCount));
				this.board.show();
				this.board.setCursor(this.matchIndex);
				this.board.scrollTo(this.matchIndex);
				break;
			case 1:
				this.drawFrame(32, 54, 256, 144, GameHud.toBytesMatch(this.matchIndex + 1));
				this.drawPanel(38);
				this.board.setData(this.league.getRoundTable(this.matchIndex), new byte[][] { this.loadText(95), this.loadText(96) }, new int[0], new int[0], null, TableView.repeat(6, this.league.matchesPerRound));
				this.board.show();
				this.board.mark(this.league.findMatch(this.matchIndex, (byte) GameHud.population.teamIndex));
				break;
			default:
				break;
			}
			this.createBottomBar(6);
			break;
		}
		// Standings table. The last setData argument gives one value per row, where the other
		// tables repeat 6.
		case 10: {
			this.messageBox.setItem(1, this.loadText(49));
			this.showTitle(GameHud.toBytesMatch(this.league.round + 1));
			// Read as half-open ranges, 20 teams give row 0 the value 12, rows 1–3 10, rows 4–5 8,
			// rows 6–16 6 and rows 17–19 14.
			final int[] widths = new int[GameHud.population.pairCount];
			TableView.fill(widths, 12, 0, 1);
			TableView.fill(widths, 10, 1, 4);
			TableView.fill(widths, 8, 4, 6);
			TableView.fill(widths, 6, 6, GameHud.population.pairCount - 3);
			TableView.fill(widths, 14, GameHud.population.pairCount - 3, GameHud.population.pairCount);
			this.drawPanel(38);
			this.board.setData(this.league.getStandings(), new byte[][] { this.loadText(117), this.loadText(118), this.loadText(119), this.loadText(120), this.loadText(121), this.loadText(122), this.loadText(123), this.loadText(124), this.loadText(125) }, new int[0], new int[0], null, widths);
			this.board.show();
			// Marks and scrolls to the player's team using its stored rank, which is 0-based.
			final byte rank = this.league.standings[GameHud.population.teamIndex].rank;
			this.board.mark(rank);
			this.board.scrollTo(rank);
			this.createBottomBar(6);
			break;
		}
		case 11:
			// Results exist only after round 0 has been played. Otherwise message 158 is shown and
			// then returns to returnToState.
			if (this.league.round > 0) {
				this.messageBox.setItem(1, this.loadText(50));
				// league.round is 1 more than the last played round, so the title shows that round
				// in 1-based form.
				this.drawFrame(32, 54, 256, 144, GameHud.toBytesMatch(this.league.round));
				this.drawPanel(38);
				this.board.setData(this.league.getResultsTable(), new byte[][] { this.loadText(95), null, null, this.loadText(96) }, new int[0], new int[0], null, TableView.repeat(6, this.league.matchesPerRound));
				this.board.show();
				this.board.mark(this.league.findMatch(this.league.round - 1, (byte) GameHud.population.teamIndex));
				this.createBottomBar(6);
				break;
			}
			this.showMessage(158, this.returnToState);
			break;
		// Pre-match options over the scoreboard, with rows of 5, 3 and 4 choices. Row 2 can be
		// changed only when useRarity is set.
		case 12:
			this.drawScoreboard(this.pendingData, -1, -1, 67);
			this.drawFrame(32, 129, 256, 86, null);
			this.skin = new ScrollableList(this, new byte[][] { this.loadText(106), this.loadText(15), this.loadText(105) }, new byte[][][] {
					{ this.loadText(111), this.loadText(112), this.loadText(113), this.loadText(114), this.loadText(115) },
					{ this.loadText(16), this.loadText(18), this.loadText(17) },
					{ this.loadText(107), this.loadText(108), this.loadText(109), this.loadText(110) } }, this.loadIcon(9), 72);
			this.skin.style = 0;
			this.centerTitle();
			this.skin.setValue(0, this.savedSpeed);
			this.skin.setValue(1, this.savedStage);
			this.skin.setValue(2, this.rarity);
			this.skin.cells[2].enabled = this.useRarity;
			this.skin.show();
			this.addComponent(this.skin);
			this.createBottomBar(6);
			this.createHintBar();
			break;
		// Match intro. Tile sets are released and the page counter reset; resultMode 0 adds text
		// and an image chosen by savedScore.
		case 13: {
			TileSet.releaseAll();
			this.roundCounter = 0;
			this.loadIcon(13);
			final byte imageId;
			if (this.resultMode == 0) {
				ScrollList.addPending(GameHud.textFont);
				ScrollList.addPending(this.wrapText(this.loadBytes(160, 13 + this.savedScore), GameHud.textFont, 227));
				ScrollList.addSeparator();
				// savedScore 1 gives image 4. resultMode 1 always uses image 3.
				imageId = (byte) (3 + this.savedScore);
			} else {
				imageId = 3;
			}
			ScrollList.runScript(this.loadScreenImage(imageId), 227);
			this.showPanel(this.loadText(159), ScrollList.drainPending());
			this.createHintBar();
			break;
		}
		case 14:
			switch (this.stepIndex) {
			case 0:
				// Done once per match, guarded by resultRecorded. The round counter moves forward
				// here, and the next match's rarity is drawn.
				if (!this.resultRecorded) {
					this.league.recordResult(this.homeTeam, this.awayTeam);
					++this.league.round;
					this.resultRecorded = true;
					this.computeRarity();
				}
				// Titled with the round just played. After recording round 0, league.round is 1,
				// so the label shows 1.
				this.drawScoreboard(GameHud.toBytes(new StringBuffer().append(this.textOf(this.loadText(51))).append(" ").append(this.textOf(GameHud.toBytesMatch(this.league.round))).toString()), this.homeTeam.goals, this.awayTeam.goals, 72);
				this.drawFrame(32, 136, 256, 72, null);
				this.skin = new ScrollableList(this, new byte[][] { this.loadText(99), this.loadText(98) }, this.loadIcon(9), 48);
				// Restores the entry the cursor was on before the player left for table 15 or 11.
				this.skin.selected = this.progressValue;
				this.skin.layout();
				this.centerTitle();
				this.skin.show();
				this.addComponent(this.skin);
				this.createHintBar();
				break;
			case 1:
				// Moves on to the two-entry save prompt.
				this.menuVariant = 1;
				this.changeState(19);
				return;
			default:
				break;
			}
			break;
		case 15: {
			this.messageBox.setItem(1, this.loadText(99));
			this.showTitle(this.pendingTitle);
			this.drawPanel(38);
			// Needs homeTeam and awayTeam from the finished match. The table is padded to at least
			// the board's visible rows.
			final byte[][][] squadTable = this.buildSquadTable(this.board.visibleRows);
			this.board.setData(squadTable, new byte[][] { null, this.loadText(95), this.loadText(96) }, new int[0], new int[0], null, TableView.repeat(6, squadTable.length));
			this.board.show();
			this.board.mark(0);
			this.createBottomBar(6);
			break;
		}
		// Result screen for a single match outside the league. Its entries open the squad table or
		// replay.
		case 16:
			switch (this.stepIndex) {
			case 0:
				this.drawScoreboard(this.loadText(51), this.homeTeam.goals, this.awayTeam.goals, 72);
				this.drawFrame(32, 136, 256, 72, null);
				this.skin = new ScrollableList(this, new byte[][] { this.loadText(99), this.loadText(100) }, this.loadIcon(9), 44);
				this.centerTitle();
				this.skin.show();
				this.addComponent(this.skin);
				this.createHintBar();
				break;
			case 1:
				this.changeState(0);
				return;
			default:
				break;
			}
			break;
		case 18:
			this.messageBox.setItem(1, this.loadText(72));
			switch (this.trophyStage) {
			case 0: {
				// rank is 0-based, so it is shown as rank + 1. A rank at or under ownTeam.mode
				// chooses title 75, and anything worse chooses 76.
				final byte rank = this.league.standings[GameHud.population.teamIndex].rank;
				ScrollList.addPending(this.wrapText(this.substitute(this.formatText(73, GameHud.formatCount()), GameHud.toBytes(new StringBuffer().append("").append(rank + 1).toString())), GameHud.glyphFont, 227));
				ScrollList.addSeparator();
				ScrollList.addPending(this.wrapText(this.loadText(74), GameHud.glyphFont, 227));
				ScrollList.addSeparator();
				ScrollList.addPending(GameHud.textFont);
				ScrollList.addPending(this.wrapText(this.loadText(77), GameHud.textFont, 227));
				if (rank <= GameHud.population.ownTeam.mode) {
					this.showPanel(this.loadText(75), ScrollList.drainPending());
					break;
				}
				this.showPanel(this.loadText(76), ScrollList.drainPending());
				break;
			}
			case 1:
				// Choice list after the summary: standings (10) or team statistics (20). update
				// remembers the selection in listSelect.
				this.drawFrame(48, 72, 224, 108, this.loadText(1));
				this.skin = new ScrollableList(this, new byte[][] { this.loadText(49), this.loadText(78) }, this.loadIcon(9), 60);
				this.skin.style = 0;
				this.skin.setPosition(160, this.originY + 38, 17);
				this.skin.selected = this.listSelect;
				this.skin.show();
				this.addComponent(this.skin);
				break;
			default:
				break;
			}
			this.createHintBar();
			break;
		case 19: {
			final GlyphRenderer font = GameHud.textFont;
			final byte[][][] menuEntries = { { this.loadText(20), this.loadText(21), this.loadText(22) }, { this.loadText(20), this.loadText(21) } };
			final byte[][] lines = this.wrapResource(19, font, 186);
			// Box height is the text height, plus one icon height per entry, plus 40 pixels of
			// padding. Halving it centres the box on y 128, so a 100-pixel box starts at 78.
			final int boxHeight = font.measure(lines) + menuEntries[this.menuVariant].length * this.loadIcon(9).getHeight() + 12 + 14 + 14;
			this.drawFrame(48, 128 - (boxHeight >> 1), 224, boxHeight, null);
			this.addComponent(new ScrollList(this, this.originX + 19, this.originY + 14, this.width - 19 - 19, this.height - 14 - 14, 17, 0, new Object[] { font, lines }));
			this.skin = new ScrollableList(this, -1, 0, menuEntries[this.menuVariant], this.loadIcon(9));
			this.skin.style = 0;
			// Places the list at the bottom of the box, 14 pixels above its lower edge.
			this.skin.setPosition(160, this.originY + this.height - this.skin.viewHeight - 14, 17);
			this.skin.show();
			this.addComponent(this.skin);
			break;
		}
		case 20:
			this.messageBox.setItem(1, this.loadText(78));
			this.showTitle(GameHud.population.ownTeam.name);
			this.drawPanel(38);
			this.board.setData(this.league.getTeamStats(), new byte[][] { this.loadText(117), this.loadText(23), this.loadText(24), this.loadText(53), this.loadText(25) }, new int[0], new int[0], null, TableView.repeat(6, GameHud.population.size));
			this.board.show();
			this.board.mark(0);
			this.createBottomBar(6);
			break;
		// Centres the box on a 320 by 240 screen. showMessage's 240 by 93 box lands at x 40, y 73.
		case 26: {
			this.drawFrame(320 - this.messageWidth >> 1, 240 - this.messageHeight >> 1, this.messageWidth, this.messageHeight, null);
			final ScrollList text = new ScrollList(this, this.originX + this.messagePad, this.originY + this.messageInset, this.width - this.messagePad - this.messagePad, this.height - this.messageInset - this.messageInset, 17, 0, this.overlayArgs);
			text.wrapContent();
			this.addComponent(text);
			this.createHintBar();
			break;
		}
		// Step 0 seeds menuResult with 0 and re-enters, so step 1 selects team 0. League entry 7
		// instead starts at step 1 with the player's team index.
		case 27:
			try {
				switch (this.subStep) {
				case 0:
					GameHud.app.needsRepaint = false;
					GameHud.app.showLoading();
					this.clearStatus("");
					GameHud.app.hideLoading();
					++this.subStep;
					this.menuResult = 0;
					this.changeState(this.state);
					return;
				case 1:
					if (this.menuResult == -1) {
						// -1 returns to the state that opened this flow.
						this.changeState(this.returnState);
						return;
					}
					this.messageBox.setItem(1, this.loadText(40));
					GameHud.setMatchIndex(this.menuResult);
					GameHud.population.side = 0;
					this.computeRarity();
					this.nextState = this.returnState;
					// Sends the match through configureDefault in state 13, then back to
					// returnState.
					this.resultMode = 1;
					this.changeState(13);
					return;
				default:
					break stateSwitch;
				}
			} catch (Exception ignored) {
				break;
			}
		default:
			break;
		}

		// Reached only through break paths. Returning branches have already re-entered another
		// state, which sets it itself.
		GameHud.app.needsRepaint = true;
		System.gc();
	}

	/**
	 * Each state polls its widgets and acts on the first result of 0 or more. Every branch returns
	 * right after changeState, so widgets disposed by the teardown are not touched again in the
	 * same frame.
	 */
	@Override
	public final void update() {
		switch (this.state) {
		case 0:
			// The menu is polled only while lit, so input is ignored during its transitions.
			if (this.activeMenu.lit) {
				switch (this.activeMenu.update()) {
				case 0:
					this.menuMode = 0;
					this.loadStep = 0;
					this.closeMenu();
					this.menuChoice = 0;
					this.changeState(1);
					return;
				case 1:
					this.leagueStep = 0;
					this.menuMode = 1;
					this.closeMenu();
					this.changeState(8);
					return;
				// Loads a stored season. A missing record, or any failure while loading, ends in
				// message 180 and returns to state 0.
				case 2:
					try {
						final DataInputStream stream = this.openRecord(GameHud.SEASON_STORE);
						if (stream != null) {
							GameHud.app.showLoading();
							this.clearStatus("");
							GameHud.population.load(stream);
							this.league = (League) GameHud.population.competition;
							stream.close();
							GameHud.app.hideLoading();
							GameHud.updateHud();
							// Step 4 shows the resumed-season panel before the league menu.
							this.leagueStep = 4;
							this.menuMode = 2;
							this.closeMenu();
							this.changeState(8);
							return;
						}
					} catch (Exception ignored) {
						GameHud.app.hideLoading();
					}
					this.showMessage(180, this.state);
					return;
				// A single match through state 27, which returns here afterwards.
				case 3:
					this.menuMode = 3;
					this.closeMenu();
					this.subStep = 0;
					this.returnState = this.state;
					this.changeState(27);
					return;
				case 4:
					this.changeState(2);
					return;
				case 5:
					// Queues the screen content here, because state 3 only displays what is
					// pending.
					ScrollList.runScript(this.loadScreenImage(1), 227);
					this.changeState(3);
					return;
				case 6:
					this.changeState(4);
					return;
				case 7:
					try {
						// Asks the platform to open an external address; a failure is ignored. The
						// break then falls through to destroyApp, as entry 8 does.
						GameHud.app.app.platformRequest("http://club.example");
					} catch (Exception ignored) {
					}
					break;
				case 8:
					break;
				// No selection this frame.
				default:
					return;
				}
				GameHud.app.app.destroyApp(false);
				return;
			}
			break;
		case 1:
			if (this.activeMenu.lit) {
				switch (this.activeMenu.update()) {
				case 1:
					this.changeState(6);
					return;
				case 2:
					this.changeState(7);
					return;
				// Starts a single match. State 12 confirms into nextScreen 13, and after the match
				// the flow goes to 16. loadStep 2 and menuChoice 1 rebuild the menu on return with
				// entry 1 highlighted.
				case 3:
					this.menuChoice = 1;
					this.closeMenu();
					this.loadStep = 2;
					this.pendingData = this.loadText(0);
					this.useRarity = true;
					this.rarity = 0;
					this.nextState = 16;
					this.nextScreen = 13;
					this.resultMode = 0;
					this.changeState(12);
					return;
				case 4:
					this.changeState(2);
					return;
				default:
					break;
				}
			}
			// Back leaves state 1 for the main menu, where a new menu is built because this one is
			// closed.
			if (this.softKeyBar.update() >= 0) {
				this.closeMenu();
				this.changeState(0);
				return;
			}
			break;
		case 2:
			this.updateComponents();
			// States 2 to 4 return to whichever state opened them.
			if (this.hintBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 3:
			this.updateComponents();
			if (this.hintBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 4:
			this.updateComponents();
			if (this.hintBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 5: {
			this.updateComponents();
			int selected;
			// A pick stores its index and goes to nextScreen. Back stores -1 and returns to the
			// opener, which checks for -1.
			if (this.activeMenu.lit && (selected = this.activeMenu.update()) >= 0) {
				this.menuResult = selected;
				this.changeState(this.nextScreen);
				return;
			}
			if (this.softKeyBar.update() >= 0) {
				this.menuResult = -1;
				this.changeState(this.previousState);
				return;
			}
			break;
		}
		case 6: {
			final int row = this.board.update();
			if (row >= 0) {
				if (this.selectedRow >= 0) {
					// The swap happens only when positionCompatible allows the two players' level
					// values. Otherwise the first row stays marked and waits for another tap.
					if (this.positionCompatible[GameHud.population.ownTeam.getPlayer(this.selectedRow).level][GameHud.population.ownTeam.getPlayer(row).level]) {
						// Tapping the marked row again only unmarks it.
						if (this.selectedRow != row) {
							GameHud.population.ownTeam.swapPlayers(this.selectedRow, row);
							this.board.swapRows(this.selectedRow, row);
							this.board.setCursor(row);
							this.showPlayerInfo(GameHud.population.ownTeam.lineup[row]);
						}
						this.board.unmark(this.selectedRow);
						this.selectedRow = -1;
					}
				} else {
					this.selectedRow = row;
					this.board.mark(row);
				}
			}
			if (this.hintBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		}
		case 7:
			if (this.skin.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 8:
			if (this.activeMenu != null && this.activeMenu.lit) {
				switch (this.activeMenu.update()) {
				case 1:
					this.pickStage = 0;
					this.matchIndex = this.league.round;
					this.changeState(9);
					return;
				case 2:
					this.changeState(10);
					return;
				case 3:
					this.returnToState = this.state;
					this.changeState(11);
					return;
				case 5:
					this.changeState(6);
					return;
				case 6:
					this.changeState(7);
					return;
				// Plays against the player's own team index through state 27, skipping its picker
				// step, and then returns to state 8.
				case 7:
					this.choiceIndex = 1;
					this.closeMenu();
					this.leagueStep = 2;
					this.subStep = 1;
					this.menuResult = GameHud.population.teamIndex;
					this.returnState = this.state;
					this.changeState(27);
					return;
				// Plays the next league match. pendingData reuses the header title set by
				// selectMatch's flow. The match returns to state 14 with a fresh result flag and
				// list cursor, and rarity stays as computeRarity drew it.
				case 8:
					this.choiceIndex = 2;
					this.closeMenu();
					this.leagueStep = 2;
					this.pendingData = (byte[]) this.messageBox.items[1];
					this.nextState = 14;
					this.nextScreen = 13;
					this.resultRecorded = false;
					this.progressValue = 0;
					this.resultMode = 0;
					this.useRarity = false;
					this.changeState(12);
					return;
				case 9:
					this.changeState(2);
					return;
				case 10:
					ScrollList.runScript(this.loadScreenImage(2), 227);
					this.changeState(3);
					return;
				default:
					break;
				}
			}
			// Steps 1 and 4 show a text panel. Confirming it builds the league menu in step 2.
			if (this.leagueStep == 1 || this.leagueStep == 4) {
				this.updateComponents();
				if (this.hintBar.update() >= 0) {
					this.leagueStep = 2;
					this.changeState(this.state);
					return;
				}
			}
			// Leaving the league goes to the three-entry save prompt. leagueStep 2 makes a later
			// return rebuild the menu.
			if (this.softKeyBar != null && this.softKeyBar.update() >= 0) {
				this.closeMenu();
				this.leagueStep = 2;
				this.disposeBottomBar();
				this.menuVariant = 0;
				this.changeState(19);
				return;
			}
			break;
		case 9:
			// This state always returns from update instead of using the outer break.
			switch (this.pickStage) {
			case 0: {
				final int row = this.board.update();
				if (row >= 0) {
					this.matchIndex = row;
					++this.pickStage;
					this.changeState(this.state);
					return;
				}
				if (this.softKeyBar.update() >= 0) {
					this.changeState(8);
					return;
				}
				break;
			}
			case 1:
				this.board.update();
				if (this.softKeyBar.update() >= 0) {
					// Back from one round's pairings returns to the fixture list, at the same
					// matchIndex.
					--this.pickStage;
					this.changeState(this.state);
					return;
				}
				break;
			default:
				break;
			}
			return;
		case 10:
			this.board.update();
			if (this.softKeyBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 11:
			// The null check keeps the back key working even when no table has been built.
			if (this.board != null) {
				this.board.update();
			}
			if (this.softKeyBar.update() >= 0) {
				this.changeState(this.returnToState);
				return;
			}
			break;
		case 12:
			this.updateComponents();
			if (this.softKeyBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			// Confirm proceeds to nextScreen, which both callers set to 13.
			if (this.hintBar.update() >= 0) {
				this.changeState(this.nextScreen);
				return;
			}
			break;
		case 13:
			this.updateComponents();
			if (this.hintBar.update() >= 0) {
				// The first confirm swaps in page two (image 5) and stays here. The second confirm
				// starts the match.
				if (this.roundCounter == 0) {
					++this.roundCounter;
					this.drawFrame(13);
					this.clearComponents(true);
					this.loadIcon(14);
					ScrollList.runScript(this.loadScreenImage(5), 227);
					this.showPanel(this.loadText(159), ScrollList.drainPending());
					return;
				}
				final GameContext matchScene = (GameContext) GameHud.app.screens[3];
				// With side 0 the player's team is passed first with flags 0 and 1. Any other side
				// passes the opponent first and flips the flags.
				if (GameHud.population.side == 0) {
					switch (this.resultMode) {
					case 0:
						matchScene.setupMatch(GameHud.population.teamIndex, this.selectedIndex, 0, 1, this.savedScore, GameHud.ROUND_LENGTHS[this.savedSpeed], this.savedStage, this.rarity);
						break;
					case 1:
						matchScene.configureDefault(GameHud.population.teamIndex, this.savedStage, this.rarity);
						break;
					default:
						break;
					}
				} else {
					matchScene.setupMatch(this.selectedIndex, GameHud.population.teamIndex, 1, 0, this.savedScore, GameHud.ROUND_LENGTHS[this.savedSpeed], this.savedStage, this.rarity);
				}
				// Hands control to the match, which later comes back to nextState.
				this.resetCamera(this.nextState);
				return;
			}
			break;
		case 14:
			switch (this.skin.update()) {
			case 0:
				this.pendingTitle = this.loadText(10);
				this.changeState(15);
				return;
			case 1:
				this.returnToState = this.state;
				this.changeState(11);
				return;
			default:
				// With no list choice, confirm returns to the league, where a finished season goes
				// on to the trophy flow.
				if (this.hintBar.update() >= 0) {
					this.changeState(8);
				}
				return;
			}
		case 15:
			this.board.update();
			if (this.softKeyBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 16:
			switch (this.skin.update()) {
			case 0:
				this.pendingTitle = this.loadText(10);
				this.changeState(15);
				return;
			// Replays the same pairing. It goes straight to state 13 with the options already
			// saved, and the header text is reset.
			case 1:
				this.messageBox.setItem(1, this.loadText(0));
				this.nextState = 16;
				this.changeState(13);
				return;
			default:
				if (this.hintBar.update() >= 0) {
					this.changeState(0);
				}
				return;
			}
		case 18:
			switch (this.trophyStage) {
			case 0:
				this.updateComponents();
				if (this.hintBar.update() >= 0) {
					++this.trophyStage;
					this.changeState(this.state);
					return;
				}
				break;
			case 1: {
				final int choice = this.skin.update();
				if (choice >= 0) {
					this.listSelect = this.skin.selected;
					switch (choice) {
					case 0:
						this.changeState(10);
						return;
					case 1:
						this.changeState(20);
						return;
					default:
						break;
					}
				}
				if (this.hintBar.update() >= 0) {
					this.changeState(0);
				}
				return;
			}
			default:
				break;
			}
			return;
		case 19:
			switch (this.skin.update()) {
			case 0: {
				boolean saved = false;
				// Serializes the whole season into memory first, so saveRecord writes one complete
				// byte array. Any exception leaves saved false.
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final DataOutputStream out = new DataOutputStream(bytes);
				try {
					GameHud.population.save(out);
					saved = this.saveRecord(GameHud.SEASON_STORE, bytes.toByteArray());
				} catch (Exception ignored) {
				} finally {
					try {
						bytes.close();
					} catch (Exception ignored) {
					}
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
				// A failed save shows message 181 and then goes to the main menu.
				if (!saved) {
					this.showMessage(181, 0);
					return;
				}
				break;
			}
			case 1:
				break;
			// Entry 2 exists only in the three-entry variant and resumes the league.
			case 2:
				this.changeState(8);
				return;
			default:
				return;
			}
			this.changeState(0);
			return;
		case 20:
			this.board.update();
			if (this.softKeyBar.update() >= 0) {
				this.changeState(this.previousState);
				return;
			}
			break;
		case 26:
			if (this.hintBar.update() >= 0) {
				this.changeState(this.failState);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The switch tears down the state being left. The fall-throughs are deliberate: 5 also drops
	 * the bottom bar, 2 saves its options and then clears like 3 and 4, 15 drops its title and
	 * then clears like the tables, and 16 and 18 drop the hint bar and then clear like 19.
	 */
	private void changeState(int state) {
		System.gc();
		switch (this.state) {
		case 5:
			this.closeMenu();
			this.clearComponents(true);
		case 1:
			this.disposeBottomBar();
			break;
		case 2:
			// Copies the option rows back into the fields that writeState persists.
			this.savedLevel = this.skin.getValue(0);
			this.savedDifficulty = this.skin.getValue(1);
			this.savedScore = this.skin.getValue(2);
			this.listPanel = null;
			this.clearDecorations();
		case 3:
		case 4:
			this.clearComponents(true);
			this.disposeHintBar();
			break;
		case 6:
			this.disposeTable();
			this.clearComponents(true);
			this.disposeHintBar();
			break;
		case 7:
			this.releaseImages(11, 12);
			this.clearDecorations();
			this.invalidate(true);
			GameHud.updateHud();
			break;
		case 8:
			this.clearComponents(true);
			this.disposeHintBar();
			this.disposeBottomBar();
			this.clearDecorations();
			break;
		case 15:
			this.pendingTitle = null;
		case 9:
		case 10:
		case 11:
		case 20:
			this.disposeTable();
			this.clearComponents(true);
			this.disposeBottomBar();
			break;
		case 12:
			// Rarity is taken from the list only when the row was enabled, so league matches keep
			// the drawn value.
			this.savedSpeed = this.skin.getValue(0);
			this.savedStage = this.skin.getValue(1);
			if (this.useRarity) {
				this.rarity = this.skin.getValue(2);
			}
			this.clearComponents(true);
			this.disposeBottomBar();
			this.disposeHintBar();
			break;
		case 13:
			this.releaseImages(13, 14);
			this.clearComponents(true);
			this.disposeHintBar();
			break;
		case 14:
			// Keeps the state-14 list cursor for the next visit.
			if (this.skin != null) {
				this.progressValue = this.skin.selected;
			}
			this.clearDecorations();
			this.clearComponents(true);
			this.disposeHintBar();
			break;
		case 16:
		case 18:
			this.disposeHintBar();
		case 19:
			this.clearDecorations();
			this.clearComponents(true);
			break;
		case 26:
			this.clearComponents(true);
			this.disposeHintBar();
			this.overlayArgs = null;
			break;
		default:
			break;
		}
		System.gc();
		// Recorded before entering the new state, so that state's back key can return here. A
		// re-entry through changeState(this.state) makes previousState equal the current state.
		this.previousState = this.state;
		this.enterState(state);
	}

	/**
	 * Change notifications from the current state's widgets, used to refresh dependent panels or
	 * apply a setting at once.
	 */
	@Override
	public final void onEvent(final Layer source, final int value) {
		switch (this.state) {
		case 5: { // 俱乐部信息
			// For state 5, value is the team index under the picker cursor. Element 0 is the info
			// panel added in enterState.
			final ScrollList info = (ScrollList) this.components.elementAt(0);
			info.setItem(1, this.wrapText(GameHud.population.teams[value].description, GameHud.glyphFont, this.width - 24 - 24));
			info.layout();
			GameHud.app.needsRepaint = true;
			return;
		}
		case 6:
			this.showPlayerInfo(GameHud.population.ownTeam.lineup[((TableView) source).selectedRow]);
			break;
		case 2: {
			final int option = this.skin.getValue(this.skin.selected);
			switch (this.skin.selected) {
			case 0: // 声音
				// Row 0 toggles sound only when value is 1. Rows 0 and 1 clear the description.
				if (value == 1 && GameState.sound != null) {
					GameState.sound.toggleEnabled();
				}
				this.listPanel.setItem(0, null);
				return;
			case 1: // 音量
				if (GameState.sound != null) {
					GameState.sound.setVolume((option + 1) * 10);
				}
				this.listPanel.setItem(0, null);
				return;
			case 2: {
				// Shows description text chosen by the selected option plus 169, for example 170
				// for option 1.
				final byte[] text = this.loadBytes(option + 169, 171);
				this.listPanel.setItem(0, this.wrapText(text, GameHud.glyphFont, this.panelWidth));
				this.listPanel.layout();
				GameHud.app.needsRepaint = true;
				break;
			}
			default:
				break;
			}
			return;
		}
		case 7:
			// Stores the picked list entry as the team's formation and redraws the tactics drawing
			// at once.
			GameHud.population.ownTeam.formation = (byte) ((ScrollableList) source).selected;
			this.drawTactics(217, this.messageY, GameHud.bufferGraphics, null);
			return;
		default:
			break;
		}
	}

	/**
	 * Selects population team index and redraws the HUD crest for it.
	 */
	private static void setMatchIndex(final int index) {
		GameHud.population.selectTeam(index);
		GameHud.updateHud();
	}

	private void selectIndex(final int index) {
		this.selectedIndex = index;
		this.selectedTeam = GameHud.population.teams[this.selectedIndex];
	}

	/**
	 * Does nothing until a population exists with a team chosen and sprite slot 4 is loaded. It
	 * then draws that team's frame at (4, 0) into the back buffer.
	 */
	private static void updateHud() {
		if (GameHud.population == null || GameHud.population.teamIndex < 0) {
			return;
		}
		final TileSetHolder sprite = (TileSetHolder) Resources.slots[4];
		if (sprite == null) {
			return;
		}

		sprite.draw(4.0f, 0.0f, GameHud.population.teamIndex, 0, GameHud.bufferGraphics);
		GameHud.app.needsRepaint = true;
	}

	/**
	 * Picks text by ownTeam.mode. Mode 0 gives text 66, a mode under pairCount / 4 * 3 gives text
	 * 67 with mode + 1, and anything higher gives text 68. With 20 teams the limit is 15, so mode
	 * 3 shows 4 and mode 15 falls to text 68.
	 */
	private static byte[] formatCount() {
		final byte rank = GameHud.population.ownTeam.mode;
		if (rank == 0) {
			return GameHud.loadText(66);
		}
		if (rank < GameHud.population.pairCount / 4 * 3) {
			return GameHud.formatText(67, GameHud.toBytes(new StringBuffer().append("").append(rank + 1).toString()));
		}
		return GameHud.loadText(68);
	}

	/**
	 * Draws two crests and names, with the score between them. homeGoals -1 means no score: the
	 * crests sit at x 80 and 240 with a wide divider. With a score they sit at 75 and 244, and the
	 * goals are drawn at 140 and 179.
	 */
	private void drawScoreboard(final byte[] title, final int homeGoals, final int awayGoals, final int y) {
		if (title != null) {
			this.messageBox.setItem(1, title);
		}
		this.clearArea(0, 0, 320, 240);
		final TileSet icons = (TileSet) Resources.slots[5];
		final int halfWidth = icons.width >> 1;
		final int halfHeight = icons.height >> 1;
		int leftX;
		int rightX;
		if (homeGoals == -1) {
			leftX = 80;
			rightX = 240;
			this.drawDivider(GameHud.bufferGraphics, 128, y, 64, 3);
		} else {
			leftX = 75;
			rightX = 244;
			this.drawDivider(GameHud.bufferGraphics, 155, y, 9, 3);
			GameHud.largeFont.drawText(GameHud.toBytes(new StringBuffer().append("").append(homeGoals).toString()), 140, y, 3, false, GameHud.bufferGraphics, 1);
			GameHud.largeFont.drawText(GameHud.toBytes(new StringBuffer().append("").append(awayGoals).toString()), 179, y, 3, false, GameHud.bufferGraphics);
		}
		// When the player is the second side, the crests and names trade places, so each team
		// stays over its own score.
		if (GameHud.population.side != 0) {
			final int swap = leftX;
			leftX = rightX;
			rightX = swap;
		}
		this.drawBackdrop(GameHud.bufferGraphics);
		final int iconY = y - (halfHeight + 6);
		icons.draw(leftX - halfWidth, iconY, 1.0f, GameHud.population.teamIndex, icons.frames[GameHud.population.teamIndex], 255, GameHud.bufferGraphics);
		icons.draw(rightX - halfWidth, iconY, 1.0f, this.selectedIndex, icons.frames[this.selectedIndex], 255, GameHud.bufferGraphics);
		// Names sit 12 pixels under the crest's bottom. With y 72 and a 40-pixel crest, iconY is
		// 46 and nameY is 98.
		final int nameY = iconY + (halfHeight + halfHeight + 12);
		GameHud.largeFont.drawText(GameHud.population.ownTeam.name, leftX, nameY, 17, false, GameHud.bufferGraphics, 1);
		GameHud.largeFont.drawText(this.selectedTeam.name, rightX, nameY, 17, false, GameHud.bufferGraphics);
	}

	/**
	 * Scans the round's pairings for the player's team slot on either side, and records the match
	 * index and the team on the other side. If nothing matches, those fields keep their earlier
	 * values.
	 */
	private void selectMatch(final int round) {
		final League current = this.league;
		current.round = round;
		for (int i = 0; i < current.matchesPerRound; ++i) {
			if (current.population.teams[current.fixtures[round][i][0]].slot == current.population.ownTeam.slot) {
				current.matchIndex = i;
				current.opponent = current.fixtures[round][i][1];
				break;
			}
			if (current.population.teams[current.fixtures[round][i][1]].slot == current.population.ownTeam.slot) {
				current.matchIndex = i;
				current.opponent = current.fixtures[round][i][0];
				break;
			}
		}
		this.selectIndex(this.league.opponent);
		final byte team = (byte) GameHud.population.teamIndex;
		// side is 0 when the player's team is listed first in its pairing and 1 otherwise, which
		// decides the argument order in state 13.
		GameHud.population.side = ((this.league.fixtures[this.league.round][this.league.findMatch(this.league.round, team)][0] == team) ? 0 : 1);
		// Writes the round label (round + 1) into the open menu's cursor, so activeMenu must
		// already exist.
		this.activeMenu.cursor.imageIds = GameHud.formatText(6, GameHud.toBytes(new StringBuffer().append("").append(this.league.round + 1).toString()));
	}

	/**
	 * Callers pass a 1-based round number.
	 */
	private static byte[] toBytesMatch(final int round) {
		return GameHud.formatText(6, GameHud.toBytes(new StringBuffer().append("").append(round).toString()));
	}

	/**
	 * Sizes the overlay at 240 by 93 and wraps the text to 240 - 19 - 19 = 202 pixels. It then
	 * enters state 26, which goes back to backState when dismissed.
	 */
	private void showMessage(final int textId, final int backState) {
		final byte[] text = this.loadText(textId);
		this.messageWidth = 240;
		this.messageHeight = 93;
		this.messagePad = 19;
		this.messageInset = 12;
		this.overlayArgs = new Object[] { GameHud.textFont, this.wrapText(text, GameHud.textFont, this.messageWidth - this.messagePad - this.messagePad) };
		this.failState = backState;
		this.changeState(26);
	}

	private void openMenu(final Object[] entries, final byte[] ids) {
		this.closeMenu();
		this.activeMenu = new BoardScreen(this, 6, entries, ids, 0.5f, true, 0, 120, 45, 220, this.messageBox);
	}

	private void closeMenu() {
		if (this.activeMenu != null) {
			this.activeMenu.dispose();
			this.activeMenu = null;
		}
	}

	/**
	 * Must run after skin is positioned. The panel starts 12 pixels under the list and keeps 24
	 * pixels free at the bottom, and a divider spans the middle half of the width 6 pixels under
	 * the list.
	 */
	private void createListPanel() {
		this.panelWidth = this.width - 48;
		this.listPanel = new ScrollList(this, this.originX + 24, this.originY + 38 + this.skin.viewHeight + 12, this.panelWidth, this.height - 38 - this.skin.viewHeight - 24, 17, 0, new Object[] { null });
		this.drawDivider(GameHud.bufferGraphics, this.originX + this.width * 25 / 100, this.originY + 38 + this.skin.viewHeight + 6, this.width * 50 / 100, 1);
	}

	/**
	 * Centres the list inside the current frame.
	 */
	private void centerTitle() {
		this.skin.setPosition(this.originX + (this.width >> 1), this.originY + (this.height >> 1), 3);
	}

	/**
	 * Sets this scene's bounds through super.setBounds before drawing, and the title strip gets
	 * 80% of the width (204 of 256). States call it before positioning children from originX,
	 * originY, width and height.
	 */
	private void drawFrame(final int x, final int y, final int w, final int h, final byte[] title) {
		super.setBounds(x, y, w, h);
		NinePatch.drawPanel(x, y, w, h, title, w * 80 / 100, -1207957488, 536872976, GameHud.bufferGraphics);
	}

	private void showTitle(final byte[] title) {
		this.drawFrame(22, 36, 275, 180, title);
	}

	/**
	 * Insets the text 24 pixels at each side, so the fixed 275-wide title frame leaves 227. That
	 * is the wrap width the callers use.
	 */
	private void showPanel(final byte[] title, final Object[] items) {
		this.showTitle(title);
		this.addComponent(new ScrollList(this, this.originX + 24, this.originY + 26 + 18, this.width - 24 - 24, this.height - 26 - 18 - 18, 17, 0, items));
	}

	private void showMenu(final Object[] items) {
		this.showPanel(this.activeMenu.cursor.getSelectedChild().imageIds, items);
	}

	private void addComponent(final Layer component) {
		this.components.addElement(component);
	}

	/**
	 * Disposes every component before emptying the list. With refresh it also invalidates the
	 * scene and redraws the HUD crest, while unload passes false.
	 */
	private void clearComponents(final boolean refresh) {
		for (int size = this.components.size(), i = 0; i < size; ++i) {
			((Layer) this.components.elementAt(i)).dispose();
		}
		this.components.removeAllElements();
		if (refresh) {
			this.invalidate(true);
			GameHud.updateHud();
		}
	}

	private void updateComponents() {
		for (int size = this.components.size(), i = 0; i < size; ++i) {
			((Layer) this.components.elementAt(i)).update();
		}
	}

	private void createBottomBar(final int iconId) {
		this.softKeyBar = new ButtonWidget(this, 0, this.loadIcon(iconId));
	}

	private void disposeBottomBar() {
		if (this.softKeyBar != null) {
			this.softKeyBar.dispose();
			this.softKeyBar = null;
		}
	}

	private void createHintBar() {
		this.hintBar = new ButtonWidget(this, 1, this.loadIcon(7));
	}

	private void disposeHintBar() {
		if (this.hintBar != null) {
			this.hintBar.dispose();
			this.hintBar = null;
		}
	}

	/**
	 * Rows are names, goals, up to 10 event rows, then nine statistic rows, padded to minRows.
	 * With 12 and 6 event entries, the larger count gives 12 / 3 = 4 event rows: events fill rows
	 * 2–5, statistics rows 6–14, 15 rows in all.
	 */
	private byte[][][] buildSquadTable(final int minRows) {
		final int eventRows = Math.min(Math.max(this.homeTeam.events.size(), this.awayTeam.events.size()) / 3, 10);
		final int rowCount = eventRows + 11;
		final byte[][][] table = new byte[Math.max(rowCount, minRows)][3][];
		final ScoreBoard[] scores = { this.homeTeam, this.awayTeam };
		// Columns follow the scoreboard order, so with side 1 the opponent takes column 1.
		Chromosome[] teams = { GameHud.population.ownTeam, this.selectedTeam };
		if (GameHud.population.side != 0) {
			teams = new Chromosome[] { this.selectedTeam, GameHud.population.ownTeam };
		}
		table[0][0] = this.loadText(118);
		table[1][0] = this.loadText(53);
		int row = eventRows + 2;
		table[row][0] = this.loadText(54);
		table[row++][0] = this.loadText(54);
		table[row++][0] = this.loadText(55);
		table[row++][0] = this.loadText(52);
		table[row++][0] = this.loadText(59);
		table[row++][0] = this.loadText(56);
		table[row++][0] = this.loadText(60);
		table[row++][0] = this.loadText(57);
		table[row++][0] = this.loadText(58);
		table[row][0] = this.loadText(8);
		for (int side = 0; side <= 1; ++side) {
			final int column = side + 1;
			final Chromosome team = teams[side];
			final ScoreBoard score = scores[side];
			table[0][column] = team.name;
			table[1][column] = GameHud.toBytes(new StringBuffer().append("").append(score.goals).toString());
			final Vector events = score.events;
			int j = 0;
			int eventRow = 2;
			// each event takes three entries: player index, detail value, other-side flag; only the
			// first eventRows events fit above the statistics
			while (j < events.size() && eventRow < eventRows + 2) {
				final int playerIndex = (Integer) events.elementAt(j++);
				final int detail = (Integer) events.elementAt(j++);
				final boolean otherSide = (Boolean) events.elementAt(j++);
				Chromosome eventTeam = team;
				if (otherSide) {
					eventTeam = teams[side ^ 0x1];
				}
				// An event flagged for the other side names a player from the opposing team.
				table[eventRow++][column] = ProgressScreen.buildLabel(eventTeam.getPlayer(playerIndex), detail, otherSide);
			}
			int statRow = eventRows + 2;
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.possession).append("%").toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.shots).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.shotsOnTarget).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.corners).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.fouls).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.offsides).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.yellowCards).toString());
			table[statRow++][column] = GameHud.toBytes(new StringBuffer().append("").append(score.redCards).toString());
			table[statRow][column] = GameHud.toBytes(new StringBuffer().append("").append(score.substitutions).toString());
		}
		return table;
	}

	/**
	 * Order matters. Fonts come before anything wraps text, largeFont before messageBox, and the
	 * session restore before the HUD draw. enterState(this.state) then rebuilds whatever state was
	 * current, so a reload resumes where the scene left off.
	 */
	@Override
	public final void load() {
		try {
			super.load();
			GameHud.app.needsRepaint = false;
			GameHud.app.showLoading();
			DataInputStream in = new DataInputStream(this.openStream("cfonts.bin"));
			this.readGraphics(in);
			in.close();
			GameHud.textFont = new GlyphRenderer(new Image[] { this.loadIcon(1, 1), this.loadIcon(1, 0) }, '!', this.loadFontData("mfont.bin"), 14, 6.1f);
			// One-time setup. A new Population is created only here, so later loads keep the
			// season in memory.
			if (!this.assetsLoaded) {
				GameHud.glyphFont = new GlyphRenderer(new Image[] { this.loadIcon(0, 1), this.loadIcon(0, 0) }, '!', this.loadFontData("sfont.bin"), 11, 5.0f);
				GameHud.population = new Population();
				ImageCache.allocate(64);
				MatchData.init();
				EffectPool.init(1);
				FrameTimer.reset();
				AnimationPool.init();
				GameHud.app.screens[2].prepare(0);
				this.assetsLoaded = true;
			}
			this.makeBackBuffer("");
			this.invalidate(false);
			// States 8, 14 and 16 rely on the session, so it is restored before they are rebuilt.
			switch (this.state) {
			case 8:
			case 14:
			case 16:
				this.restoreSession();
				break;
			default:
				break;
			}
			GameHud.updateHud();
			GameHud.largeFont = new GlyphRenderer(new Image[] { this.loadIcon(3), this.loadIcon(4) }, '!', this.loadFontData("lfont.bin"), 16, 8.0f);
			this.initLayout();
			this.loadImages(5, 10);
			TableView.configure(GameHud.glyphFont.lineHeight(), GameHud.glyphFont.lineHeight(), this.tableStyle, this.tableHighlight);
			this.setMode(1);
			// Created after largeFont because it draws with it. Every state replaces its item 1.
			this.messageBox = new ScrollList(this, 76, 10, 224, GameHud.largeFont.lineHeight(), 20, 1, new Object[] { GameHud.largeFont, this.loadText(36) });
			TileSet.load(6, "micons.bin", 1.0f);
			TileSet.buildAtlas();
			FrameTimer.reset();
			this.enterState(this.state);
			GameHud.app.hideLoading();
			if (GameState.sound != null) {
				GameState.sound.stop();
				GameState.sound.play(1, 0);
			}
			// Marks the scene as resumable once the population has any entries.
			if (GameHud.population != null && GameHud.population.size > 0) {
				this.setResumable(true);
			}
		} catch (Throwable thrown) {
			// Rethrows any failure, checked or not, without declaring it.
			throw GameHud.sneakyThrow(thrown);
		}
	}

	/**
	 * Releases what load built, in reverse. clearComponents(false) skips the redraw because the
	 * buffers are being freed.
	 */
	@Override
	public final void unload() {
		if (GameState.sound != null) {
			GameState.sound.stop();
		}
		super.unload();
		this.layers.removeAllElements();
		if (this.messageBox != null) {
			this.messageBox.dispose();
			this.messageBox = null;
		}
		this.closeMenu();
		this.disposeTable();
		this.homeTeam = null;
		this.awayTeam = null;
		this.clearDecorations();
		this.clearComponents(false);
		this.disposeBottomBar();
		this.disposeHintBar();
		this.listPanel = null;
		this.overlayArgs = null;
		this.titleText = null;
		GameHud.textFont = null;
		GameHud.largeFont = null;
		this.layer = null;
		Resources.slots[6] = null;
		this.freeImages();
		this.releaseImages(4, 14);
		TableView.cache = null;
		System.gc();
		System.gc();
		this.finishUnload();
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets callers infer T as an unchecked exception, so no throws clause
		// is needed. The declared return type lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
