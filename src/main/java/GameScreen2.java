/*
 * Runs the menu screens of a football game as a state machine keyed on the inherited state field.
 * setState builds a state's menus, tables, lists, panels and soft keys. update polls them each
 * tick and picks the next state. changeState first tears down the current state's widgets, copying
 * any list values back into fields, then records previousState and calls setState. Sub-step fields
 * such as stepIndex, matchStep, turnStep, substep, phase and subState split the league, friendly
 * and quick-match flows into several passes through one state; lastSelection carries the team
 * picked in state 5 back to the caller, and onEnter rebuilds the current state after onLeave has
 * disposed everything.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final
class GameScreen2 extends BaseScreen
	{
	/**
	 * Set after the first onEnter so the small font, GameData and the shared subsystems are
	 * created only once, while the other fonts and images are reloaded on every entry.
	 */
	private boolean initialized = false;
	private TextPanel panel;
	/**
	 * Soft key in slot 0, built by createSoftKeys; in update a non-negative poll on it means back
	 * or cancel (states 1, 5, 9, 10, 11, 12, 15, 20).
	 */
	private SoftKey inputQueue;
	/**
	 * Soft key in slot 1, built by createInputQueue; a non-negative poll on it confirms or moves
	 * forward, for example state 12 then goes to nextState.
	 */
	private SoftKey softKeyQueue;
	private TextPanel listPanel;
	/**
	 * Widgets added by addOverlay, polled by tickOverlays and disposed by clearOverlays;
	 * handleItem in state 5 relies on the team description panel being element 0.
	 */
	private Vector overlays = new Vector ();
	/**
	 * Wrap width for the settings description text, derived from the frame width in
	 * layoutListPanel.
	 */
	private int listWidth;
	/**
	 * Index into game.teams of the opponent, used for the badge, the name and the match setup.
	 */
	private int selectedIndex;
	private Team selectedTeamData;
	/**
	 * First settings row (state 2); persisted and, when 1 at start-up, turns an enabled sound
	 * player off through toggle().
	 */
	int savedVersion = 0;
	/**
	 * Second settings row, an index 0..10 into the "0".."10" list; volume is applied as 10 * (1 +
	 * value), so the default 5 gives 60.
	 */
	private int savedVolume = 5;
	private MenuList menuBox;
	/**
	 * Third settings row; it also offsets the pre-match texts in state 13 (string 13 + value,
	 * frame 3 + value) and is passed to setupMatch.
	 */
	private int savedProgress = 0;
	/**
	 * Main-menu cursor restored when the menu is rebuilt in state 0.
	 */
	private int choice = 0;
	public int subState;
	public MatchStats homeTeam;
	public MatchStats awayTeam;
	/**
	 * stepIndex drives the friendly flow in state 1, substep the quick-match flow in state 27, and
	 * returnState is where state 27 returns on cancel and where its match ends.
	 */
	private int stepIndex, selectedOption, returnState, substep, lastSelection;
	private byte[] headerText;
	private int matchStep, optionIndex;
	private League league;
	private int turnStep, matchIndex, returnToState, buttonY;
	byte[] savedBytes;
	/**
	 * Enables the third row of the state 12 list and, only then, lets changeState read level from
	 * it; true for friendlies and false for league matches, which get level from updateRound.
	 */
	private boolean hasExtraRound;
	private int level;
	/**
	 * Second row of the match-settings list in state 12; persisted.
	 */
	int savedMode = 0;
	/**
	 * First row of the match-settings list, an index into SPEED_LEVELS; the default 2 selects 7.
	 */
	private int savedStyle = 2;
	/**
	 * Five speeds matching the five choices in the first row of state 12.
	 */
	private static int[] SPEED_LEVELS = new int[]{3, 5, 7, 10, 15};
	/**
	 * frameCounter marks which of state 13's two text pages is shown; delayState is handed to
	 * enterMatch; matchMode 0 calls setupMatch and 1 calls setupQuickMatch.
	 */
	private int frameCounter, delayState, matchMode;
	private byte[] pendingData;
	/**
	 * Guards state 14 so that a result is recorded and the round advanced only once, although the
	 * state is rebuilt after visiting stats or results.
	 */
	private boolean confirmed;
	/**
	 * teamIndex keeps the cursor of the state 14 list across rebuilds; phase and selection do the
	 * same for state 18; variant picks the choice set in state 19; returnCode is the state the
	 * error dialog goes to.
	 */
	private int teamIndex, phase, selection, variant, returnCode;
	/**
	 * Size and inner margins of the error dialog, set by showErrorDialog and read when state 26 is
	 * built.
	 */
	private int dialogWidth, panelHeight, panelMargin, panelOffset;
	private Object[] dialogArgs;

	private void updateRound()
		{
		// Picks a level from a weighted table: nine of the fourteen entries are 0, two are 1, two
		// are 2 and one is 3.
		level = (new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3})[randomIndex(14)];
		}

	/**
	 * Reads the five settings in the order saveState writes them; if reading fails partway, the
	 * values already read are kept and the rest keep their defaults, and the stream is closed in
	 * every case.
	 */
	public GameScreen2() throws IOException
		{
		DataInputStream dis = null;
		try
			{
			dis = openSaveStream("");
			if (dis != null)
				{
				savedVersion = dis.readInt();
				savedVolume = dis.readInt();
				savedProgress = dis.readInt();
				savedMode = dis.readInt();
				savedStyle = dis.readInt();
				}
			}
		catch (Exception ignored) {}
		finally
			{
			if (dis != null)
				{
				dis.close();
				}
			}
		if (SoundPlayer.instance != null)
			{
			// Volume is reapplied even when the save stream is missing, so the defaults take
			// effect (5 gives 10 * 6 = 60).
			if (savedVersion == 1 && SoundPlayer.instance.enabled)
				{
				SoundPlayer.instance.toggle();
				}
			SoundPlayer.instance.setVolume(10 * (1 + savedVolume));
			}
		}

	/**
	 * The write order must match the read order in the constructor, or settings load into the
	 * wrong fields.
	 */
	public final void saveState(DataOutputStream stream) throws IOException
		{
		stream.writeInt(savedVersion);
		stream.writeInt(savedVolume);
		stream.writeInt(savedProgress);
		stream.writeInt(savedMode);
		stream.writeInt(savedStyle);
		}

	/**
	 * Builds the widgets for newState. Cases that end with a labelled break fall out to set
	 * needsRepaint; cases that return have already called changeState again, and that nested call
	 * ran its own setState.
	 */
	private void setState(int newState)
		{
		System.gc();
		state = newState;
		states:
		switch (state)
			{
			case 0:
				resetView();
				game.reset();
				selectedTeamData = null;
				league = null;
				repaintAll(true);
				// An existing menu is kept; a new one is positioned on the remembered choice.
				if (menuBox == null)
					{
					openMenu(new Object[]{
							getString(36),
							getString(0),
							getString(38),
							getString(39),
							getString(40),
							getString(1),
							getString(2),
							getString(42),
							getString(43),
							getString(35)
					}, new byte[]{});
					menuBox.setCursor(choice);
					}
				menuBox.refresh();
				break;
			case 1:
				try
					{
					// Friendly flow: step 0 loads the background and opens the team picker (state
					// 5) with nextState pointing back here; step 1 runs after the picker; step 2
					// builds the friendly menu; step 3 only refreshes it when returning from a
					// submenu.
					switch (stepIndex)
						{
						case 0:
							host.needsRepaint = false;
							host.beginLoading();
							loadBackground("");
							host.endLoading();
							headerText = getString(62);
							// The picker returns to nextState on a pick, so pointing it at this
							// state lets the next step run.
							nextState = state;
							stepIndex++;
							changeState(5);
							return;
						case 1:
							// A lastSelection of -1 means the picker was cancelled, so the flow
							// goes back to the main menu.
							if (lastSelection == -1)
								{
								changeState(0);
								return;
								}
							stepIndex++;
							selectOption(0);
							game.awaySide = 0;
							changeState(state);
							return;
						case 2:
							if (lastSelection == -1)
								{
								changeState(0);
								break;
								}
							// The pick from the picker is still in lastSelection and becomes the
							// opponent.
							selectTeam(lastSelection);
							openMenu(new Object[]{
									getString(0),
									new Object[]{
											getString(44),
											getString(46),
											getString(4)
									},
									getString(45),
									getString(1)
							}, new byte[]{});
							createSoftKeys(3);
							menuBox.setCursor(selectedOption);
							menuBox.refresh();
							stepIndex++;
							break states;
						case 3:
							menuBox.refresh();
							createSoftKeys(3);
							break states;
						default:
							break states;
						}
					return;
					}
				catch (Exception ignored)
					{
					break;
					}
			case 2:
				// drawFrame sets the bounds that posX, posY, width and height refer to, so it must
				// run before the list and the list panel are placed.
				drawFrame(7, 24, 112, 120, getString(1));
				formation = new ScrollableList(this, new byte[][]{
						getString(101),
						getString(104),
						getString(12)
				}, new byte[][][]{{
						getString(102),
						getString(103)
				}, {
						toBytes("0"), toBytes("1"), toBytes("2"), toBytes("3"), toBytes("4"), toBytes("5"),
						toBytes("6"), toBytes("7"), toBytes("8"), toBytes("9"), toBytes("10")
				}, {
						getString(13),
						getString(14)
				}}, getImage(7), 28);
				formation.selectionMode = 0;
				// Rows are loaded from the saved fields, and changeState copies them back when the
				// state is left.
				formation.setValue(0, savedVersion);
				formation.setValue(1, savedVolume);
				formation.setValue(2, savedProgress);
				formation.setPosition(64, posY + 27, 17);
				formation.refresh();
				addOverlay(formation);
				// Needs formation to exist already, because the panel is placed below the list's
				// height.
				layoutListPanel();
				addOverlay(listPanel);
				createInputQueue();
				break;
			case 3:
				showMenu(textBuilder.toArray());
				createInputQueue();
				break;
			case 4:
				textBuilder.appendWrapped(getFrameData(0), 92);
				showMenu(textBuilder.toArray());
				createInputQueue();
				break;
			case 5:
				{
				int count;
				// labels holds the header plus one entry per team, while indices holds only the
				// team indices, so label i + 1 belongs to team i.
				Object[] labels = new Object[(count = game.teamCount) + 1];
				byte[] indices = new byte[count];
				labels[0] = headerText;
				for (byte index = 0; index < count; index++)
					{
					labels[index + 1] = game.teams[index].name;
					indices[index] = index;
					}

				closeMenu();
				menuBox = new MenuList(this, 5, labels, indices, 0.5F, false, 1, 41,
						17, 80, panel);
				menuBox.prepare();
				// With several teams the cursor starts on the second entry; with exactly one, 1 %
				// 1 leaves it on 0.
				menuBox.setCursor(1 % count);
				menuBox.refresh();

				drawFrame(11, 80, 104, 64, null);

				// This description panel is the first overlay, which handleItem in state 5 relies
				// on when the cursor moves.
				TextPanel le;
				(le = new TextPanel(this, posX + 8,
						posY + 8,
						width - 8 - 8,
						height - 8 - 8, 17, 0, new Object[]{
						TextRenderer,
						wrapText(game.teams[menuBox.getSelected()].description, TextRenderer,
								width - 8 - 8)
				})).fitToContent();
				addOverlay(le);
				createSoftKeys(4);
				break;
				}
			case 6:
				panel.setItem(1, (Object) getString(46));
				setHeader(game.playerTeam.name);
				// -1 means no player is marked yet for a swap in update.
				lastPick = -1;
				createTable(31);
				fillSquadTable();
				table.refresh();
				table.setCursor(0);
				setSelection(game.playerTeam.lineup[0]);
				createInputQueue();
				break;
			case 7:
				panel.setItem(1, (Object) getString(4));
				// Shared vertical position for the formation marker and preview, reused by
				// handleItem when the formation changes.
				buttonY = 90;
				loadImages(9, 10);
				drawMarker(-1, 32, buttonY, -1, 1);
				drawPreview(87, buttonY, graphics, null);
				break;
			case 8:
				try
					{
					// Once every round has been played (currentRound equals roundCount), the
					// league menu is skipped and the season summary in state 18 is shown.
					if (league != null && league.currentRound == league.roundCount)
						{
						if (SoundPlayer.instance != null)
							{
							SoundPlayer.instance.play(3, 1);
							}
						phase = 0;
						selection = 0;
						changeState(18);
						return;
						}
					// League flow: step 0 loads the competition, step 1 shows the intro for a new
					// season, step 2 builds the league menu, step 3 refreshes it after a submenu,
					// and step 4 shows the resume text after a saved game is loaded.
					switch (matchStep)
						{
						case 0:
							host.needsRepaint = false;
							host.beginLoading();
							loadBackground("");
							game.loadCompetition("1d_league.bin",
									"en_RMF2010_1D_LEAGUE");
							league = (League) game.competition;
							host.endLoading();
							matchStep++;
							optionIndex = 0;
							// Step 1 uses lastSelection as the player's team, so 0 picks the first
							// team here.
							lastSelection = 0;
							changeState(state);
							return;
						case 1:
							if (lastSelection == -1)
								{
								changeState(0);
								break;
								}
							selectOption(lastSelection);
							panel.setItem(1, (Object) getString(38));
							textBuilder.append(wrapText(insertText(formatText(64, league.name),
									game.playerTeam.name), TextRenderer, 92));
							textBuilder.newLine();
							textBuilder.append(wrapText(league.description,
									TextRenderer, 92));
							textBuilder.newLine();
							textBuilder.append(wrapText(formatText(65,
									getProgressText()),
									TextRenderer, 92));
							textBuilder.append(TextPrinter);
							textBuilder.newLine();
							textBuilder.append((Object) getString(69));
							showListDialog(getString(63),
									textBuilder.toArray());
							// A new level is drawn for each league match: here, and after every
							// recorded result in state 14.
							updateRound();
							createInputQueue();
							break states;
						case 2:
							openMenu(new Object[]{
									null,
									new Object[]{
											getString(47),
											getString(48),
											getString(49),
											getString(50)
									},
									new Object[]{
											getString(44),
											getString(46),
											getString(4),
											getString(40)
									},
									getString(45),
									getString(1),
									getString(2)
							}, new byte[]{});
							// Also fixes the opponent and the home or away side for the current
							// round, and labels the menu with the round number.
							setLeague(league.currentRound);
							menuBox.setCursor(optionIndex);
							menuBox.refresh();
							createSoftKeys(3);
							matchStep++;
							break states;
						case 3:
							menuBox.refresh();
							createSoftKeys(3);
							break states;
						case 4:
							optionIndex = 0;
							panel.setItem(1, (Object) league.name);
							textBuilder.append(wrapText(
									insertText(insertText(formatText(71, league.name),
											toBytes(new StringBuffer().append("")
													.append(league.currentRound + 1).toString())),
											game.playerTeam.name),
									TextRenderer, 92));
							textBuilder.newLine();
							textBuilder.append(wrapText(league.description,
									TextRenderer, 92));
							textBuilder.newLine();
							textBuilder.append(wrapText(formatText(65,
									getProgressText()),
									TextRenderer, 92));
							textBuilder.append(TextPrinter);
							textBuilder.newLine();
							textBuilder.append((Object) getString(69));
							showListDialog(getString(70),
									textBuilder.toArray());
							createInputQueue();
							break states;
						default:
							break states;
						}
					return;
					}
				catch (Exception ignored)
					{
					break;
					}
			case 9:
				// turnStep 0 lists the rounds, with the cursor on matchIndex; turnStep 1 lists the
				// fixtures of round matchIndex and marks the player's match.
				switch (turnStep)
					{
					case 0:
						panel.setItem(1, (Object) getString(48));
						setHeader(getString(94));
						createTable(27);
						table.setData(league.getRounds(),
								new byte[][]{
										getString(116),
										getString(97)
								}, new int[]{}, new int[]{}, null,
								TableView.range(6, league.roundCount));
						table.refresh();
						table.setCursor(matchIndex);
						table.ensureVisible(matchIndex);
						break;
					case 1:
						// Rounds are stored from 0, so the title shows matchIndex + 1.
						drawFrame(12, 36, 102, 96, numberLabel(1 +
								matchIndex));
						createTable(27);
						table.setData(league.getFixtures(matchIndex),
								new byte[][]{
										getString(95),
										getString(96)
								}, new int[]{}, new int[]{}, null,
								TableView.range(6, league.matchCount));
						table.refresh();
						table.mark(league.findMatch(matchIndex, (byte) game.playerIndex));
						break;
					default:
						break;
					}
				createSoftKeys(4);
				break;
			case 10:
				{
				panel.setItem(1, (Object) getString(49));
				setHeader(numberLabel(1 + league.currentRound));
				int[] columnWidths;
				TableView.fill(columnWidths = new int[game.teamCount], 12, 0, 1);
				TableView.fill(columnWidths, 10, 1, 4);
				TableView.fill(columnWidths, 8, 4, 6);
				TableView.fill(columnWidths, 6, 6, game.teamCount - 3);
				TableView.fill(columnWidths, 14, game.teamCount - 3,
						game.teamCount);

				createTable(27);
				table.setData(league.getStandings(),
						new byte[][]{
								getString(117),
								getString(118),
								getString(119),
								getString(120),
								getString(121),
								getString(122),
								getString(123),
								getString(124),
								getString(125)
						}, new int[]{}, new int[]{}, null, columnWidths);
				table.refresh();

				// The player's table position is marked and scrolled into view.
				byte position = league.standings[game.playerIndex].position;
				table.mark(position);
				table.ensureVisible(position);

				createSoftKeys(4);
				break;
				}
			case 11:
				// Results are shown for round currentRound - 1, so before the first round has been
				// played an error dialog returns to returnToState.
				if (league.currentRound > 0)
					{
					panel.setItem(1, (Object) getString(50));
					drawFrame(12, 36, 102, 96, numberLabel(league.currentRound));
					createTable(27);
					table.setData(league.getLastResults(),
							new byte[][]{
									getString(95),
									null,
									null,
									getString(96)
							}, new int[]{}, new int[]{}, null,
							TableView.range(6, league.matchCount));
					table.refresh();
					table.mark(league.findMatch(league.currentRound - 1, (byte) game.playerIndex));
					createSoftKeys(4);
					break;
					}
				showErrorDialog(158, returnToState);
				break;
			case 12:
				// savedBytes is the title, and goals of -1 draw the pre-match layout without a
				// score.
				drawResult(savedBytes, -1, -1, 44);
				drawFrame(12, 86, 102,
						57, null);
				formation = new ScrollableList(this, new byte[][]{
						getString(106),
						getString(15),
						getString(105)
				}, new byte[][][]{{
						getString(111),
						getString(112),
						getString(113),
						getString(114),
						getString(115)
				}, {
						getString(16),
						getString(18),
						getString(17)
				}, {
						getString(107),
						getString(108),
						getString(109),
						getString(110)
				}},
						getImage(7), 48);
				formation.selectionMode = 0;

				centerList();
				formation.setValue(0, savedStyle);
				formation.setValue(1, savedMode);
				formation.setValue(2, level);

				// The level row can be changed only when hasExtraRound is set; otherwise it shows
				// the value from updateRound.
				formation.rows[2].enabled = hasExtraRound;
				formation.refresh();
				addOverlay(formation);
				createSoftKeys(4);
				createInputQueue();
				break;
			case 13:
				{
				Sprite.reset();
				frameCounter = 0;
				getImage(11);
				byte textId;
				// Mode 0 shows an extra line and a page chosen by savedProgress (3 + value); quick
				// matches always use page 3.
				if (matchMode == 0)
					{
					textBuilder.append(TextPrinter);
					textBuilder.append(wrapText(getBytes(160,
							13 + savedProgress),
							TextPrinter, 92));
					textBuilder.newLine();
					textId = (byte) (3 + savedProgress);
					}
				else
					{
					textId = 3;
					}

				textBuilder.appendWrapped(getFrameData(textId), 92);
				showListDialog(getString(159), textBuilder.toArray());
				createInputQueue();
				break;
				}
			case 14:
				switch (subState)
					{
					case 0:
						// Recording the result also advances the round, so confirmed keeps a
						// rebuild of this state (after the stats or results views) from doing it
						// twice.
						if (!confirmed)
							{
							league.recordResult(homeTeam, awayTeam);
							league.currentRound++;
							confirmed = true;
							updateRound();
							}

						drawResult(getString(51),
								homeTeam.goals,
								awayTeam.goals, 48);
						drawFrame(12, 91, 102,
								48, null);
						formation = new ScrollableList(this, new byte[][]{
								getString(99),
								getString(98)
						},
								getImage(7),
								28);
						// Restores the cursor that changeState saved from the previous visit.
						formation.selected = teamIndex;
						formation.prepare();
						centerList();

						formation.refresh();
						addOverlay(formation);
						createInputQueue();
						break;
					case 1:
						// subState 1 goes straight to the save prompt with the two-choice variant.
						variant = 1;
						changeState(19);
						return;
					default:
						break;
					}
				break;
			case 15:
				{
				panel.setItem(1, (Object) getString(99));
				setHeader(pendingData);
				createTable(27);
				// The table's current row count is passed so the new data has at least as many
				// rows as the table already has.
				byte[][][] rows = buildTable(table.rowCount);
				table.setData(rows,
						new byte[][]{
								null,
								getString(95),
								getString(96)
						}, new int[]{}, new int[]{}, null,
						TableView.range(6, rows.length));
				table.refresh();
				table.mark(0);
				createSoftKeys(4);
				break;
				}
			case 16:
				switch (subState)
					{
					case 0:
						drawResult(getString(51),
								homeTeam.goals,
								awayTeam.goals, 48);
						drawFrame(12, 91, 102,
								48, null);
						formation = new ScrollableList(this, new byte[][]{
								getString(99),
								getString(100)
						},
								getImage(7),
								29);
						centerList();

						formation.refresh();

						addOverlay(formation);
						createInputQueue();
						break;
					// After a friendly, subState 1 returns to the main menu.
					case 1:
						changeState(0);
						return;
					default:
						break;
					}
				break;
			case 18:
				panel.setItem(1, (Object) getString(72));
				switch (phase)
					{
					case 0:
						{
						byte position = league.standings[game.playerIndex].position;

						textBuilder.append(wrapText(
								insertText(formatText(73,
										getProgressText()),
										toBytes(new StringBuffer().append("")
												.append(position + 1).toString())),
								TextRenderer, 92));
						textBuilder.newLine();

						textBuilder.append(wrapText(
								getString(74),
								TextRenderer, 92));
						textBuilder.newLine();
						textBuilder.append(TextPrinter);
						textBuilder.append(wrapText(
								getString(77),
								TextPrinter, 92));
						// Positions are counted from 0 like the target, so a position at or above
						// the target (a smaller or equal number) gets the first title.
						if (position <= game.playerTeam.targetPosition)
							{
							showListDialog(getString(75),
									textBuilder.toArray());
							break;
							}
						showListDialog(getString(76),
								textBuilder.toArray());
						break;
						}
					case 1:
						drawFrame(19, 48, 89, 72, getString(1));

						formation = new ScrollableList(this, new byte[][]{
								getString(49),
								getString(78)
						},
								getImage(7),
								40);
						formation.selectionMode = 0;
						formation.setPosition(64, posY + 27,
								17);
						formation.selected = selection;
						formation.refresh();
						addOverlay(formation);
						break;
					default:
						break;
					}

				createInputQueue();
				break;
			case 19:
				{
				BitmapFont font = TextRenderer;
				byte[][][] choices = {{getString(20), getString(21), getString(22)}, {getString(20), getString(21)}};
				byte[][] lines = wrapString(19, font, 88);
				// The height covers the wrapped text, one image-height row per choice, 8 pixels
				// between text and list and 9 at top and bottom; the frame is centred on y = 85.
				int dialogHeight = font.getTextHeight(lines) + choices[variant].length * getImage(7).getHeight() + 8 + 9 + 9;
				drawFrame(12, 85 - (dialogHeight >> 1), 102, dialogHeight, null);
				addOverlay(new TextPanel(this, posX + 7, posY + 9, width - 7 - 7, height - 9 - 9, 17, 0,
						new Object[]{font, lines}));
				formation = new ScrollableList(this, choices[variant], getImage(7));
				formation.selectionMode = 0;
				// The list sits 9 pixels above the bottom of the frame, matching the bottom margin
				// in the height.
				formation.setPosition(64, posY + height - formation.height - 9, 17);
				formation.refresh();
				addOverlay(formation);
				break;
				}
			case 20:
				panel.setItem(1, (Object) getString(78));
				setHeader(game.playerTeam.name);
				createTable(27);
				table.setData(league.getScorers(),
						new byte[][]{
								getString(117),
								getString(23),
								getString(24),
								getString(53),
								getString(25)
						}, new int[]{}, new int[]{},
						null, TableView.range(6, game.playerCount));

				table.refresh();
				table.mark(0);
				createSoftKeys(4);
				break;
			case 26:
				{
				// Centres the dialog on a 128 by 160 area; shift binds looser than minus, so with
				// the defaults x = (128 - 96) >> 1 = 16 and y = (160 - 62) >> 1 = 49.
				drawFrame(128 - dialogWidth >> 1, 160 - panelHeight >> 1, dialogWidth, panelHeight, null);
				TextPanel le;
				(le = new TextPanel(this, posX + panelMargin, posY + panelOffset, width - panelMargin - panelMargin, height - panelOffset - panelOffset, 17, 0, dialogArgs)).fitToContent();
				addOverlay(le);
				createInputQueue();
				break;
				}
			case 27:
				try
					{
					switch (substep)
						{
						// Quick match: substep 0 loads the background and falls through to substep
						// 1 with lastSelection 0; the league menu enters at substep 1 directly
						// with the player's own index.
						case 0:
							host.needsRepaint = false;
							host.beginLoading();
							loadBackground("");
							host.endLoading();
							substep++;
							lastSelection = 0;
							changeState(state);
							return;
						case 1:
							if (lastSelection == -1)
								{
								// -1 means the team choice was cancelled, so control returns to
								// the state that started the quick match.
								changeState(returnState);
								return;
								}
							panel.setItem(1, (Object) getString(40));
							selectOption(lastSelection);
							game.awaySide = 0;
							updateRound();
							// The match ends in returnState, and state 13 launches it through
							// setupQuickMatch.
							delayState = returnState;
							matchMode = 1;
							changeState(13);
							break;
						default:
							break states;
						}
					return;
					}
				catch (Exception ignored)
					{
					break;
					}
			default:
				break;
			}
		host.needsRepaint = true;
		System.gc();
		}

	/**
	 * Called every tick; polls the widgets of the current state and moves to another state when
	 * one reports a choice.
	 */
	public final void update()
		{
		switch (state)
			{
			case 0:
				if (menuBox.ready)
					{
					// Main menu: 0 friendly, 1 new league, 2 load a saved league, 3 quick match, 4
					// settings, 5 and 6 text pages, 7 platform request, 8 exit.
					switch (menuBox.poll())
						{
						case 0:
							choice = 0;
							stepIndex = 0;
							closeMenu();
							selectedOption = 0;
							changeState(1);
							return;
						case 1:
							matchStep = 0;
							choice = 1;
							closeMenu();
							changeState(8);
							return;
						case 2:
							try
								{
								DataInputStream stream;
								// A saved league resumes at matchStep 4 (the resume text). When
								// there is no save, or loading fails, an error dialog returns to
								// the menu.
								if ((stream = openSaveStream("")) != null)
									{
									host.beginLoading();
									loadBackground("");
									game.load(stream);
									league = (League) game.competition;
									stream.close();
									host.endLoading();
									refreshIcon();
									matchStep = 4;
									choice = 2;
									closeMenu();
									changeState(8);
									return;
									}
								}
							catch (Exception ignored)
								{
								host.endLoading();
								}
							showErrorDialog(180, state);
							return;
						case 3:
							choice = 3;
							closeMenu();
							substep = 0;
							returnState = state;
							changeState(27);
							return;
						case 4:
							changeState(2);
							return;
						case 5:
							textBuilder.appendWrapped(getFrameData(1), 92);
							changeState(3);
							return;
						case 6:
							changeState(4);
							return;
						case 7:
							try
								{
								// After the request, successful or not, the switch breaks out and
								// the application is destroyed, as it also is for item 8.
								host.midlet.platformRequest("http://club.example");
								break;
								}
							catch (Exception ignored)
								{
								break;
								}
						case 8:
							break;
						default:
							return;
						}
					host.midlet.destroyApp(false);
					return;
					}
				break;
			case 1:
				if (menuBox.ready)
					{
					switch (menuBox.poll())
						{
						case 1:
							changeState(6);
							return;
						case 2:
							changeState(7);
							return;
						case 3:
							// Starting the friendly: state 12 collects match settings, its proceed
							// key leads to state 13, and the match ends in state 16.
							selectedOption = 1;
							closeMenu();
							stepIndex = 2;
							savedBytes = getString(0);
							hasExtraRound = true;
							level = 0;
							delayState = 16;
							nextState = 13;
							matchMode = 0;
							changeState(12);
							return;
						case 4:
							changeState(2);
							return;
						default:
							break;
						}
					}
				if (inputQueue.poll() >= 0)
					{
					closeMenu();
					changeState(0);
					return;
					}
				break;
			case 2:
				tickOverlays();
				if (softKeyQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 3:
				tickOverlays();
				if (softKeyQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 4:
				tickOverlays();
				if (softKeyQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 5:
				{
				tickOverlays();
				int picked;
				// A pick hands the team index back through lastSelection to nextState; cancelling
				// sets -1 and returns to previousState, which the calling flow checks.
				if (menuBox.ready && (picked = menuBox.poll()) >= 0)
					{
					lastSelection = picked;
					changeState(nextState);
					return;
					}
				if (inputQueue.poll() >= 0)
					{
					lastSelection = -1;
					changeState(previousState);
					return;
					}
				break;
				}
			case 6:
				{
				int row;
				if ((row = table.poll()) >= 0)
					{
					// The first pick marks a row. A second pick swaps the two players only if
					// swapAllowed permits their roles; picking the same row again just clears the
					// mark. A refused pair leaves the first mark in place.
					if (lastPick >= 0)
						{
						if (swapAllowed[game.playerTeam.getPlayer(lastPick).role][game.playerTeam.getPlayer(row).role])
							{
							if (lastPick != row)
								{
								game.playerTeam.swapPlayers(lastPick, row);
								table.swapRows(lastPick, row);
								table.setCursor(row);
								setSelection(game.playerTeam.lineup[row]);
								}
							table.unmark(lastPick);
							lastPick = -1;
							}
						}
					else
						{
						lastPick = row;
						table.mark(lastPick);
						}
					}

				if (softKeyQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
				}
			case 7:
				if (formation.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 8:
				if (menuBox != null && menuBox.ready)
					{
					// League menu: 1 fixtures, 2 standings, 3 last results, 5 squad, 6 formation,
					// 7 quick match with the player's team, 8 play the league match, 9 settings,
					// 10 text page.
					switch (menuBox.poll())
						{
						case 1:
							turnStep = 0;
							matchIndex = league.currentRound;
							changeState(9);
							return;
						case 2:
							changeState(10);
							return;
						case 3:
							returnToState = state;
							changeState(11);
							return;
						case 5:
							changeState(6);
							return;
						case 6:
							changeState(7);
							return;
						case 7:
							optionIndex = 1;
							closeMenu();
							matchStep = 2;
							// substep 1 skips the background loading of state 27, and
							// lastSelection selects the player's own team.
							substep = 1;
							lastSelection = game.playerIndex;
							returnState = state;
							changeState(27);
							return;
						case 8:
							optionIndex = 2;
							closeMenu();
							matchStep = 2;
							savedBytes = (byte[]) panel.items[1];
							// After the match, enterMatch leads to state 14, where the result is
							// recorded; confirmed is cleared so it is recorded once.
							delayState = 14;
							nextState = 13;
							confirmed = false;
							teamIndex = 0;
							matchMode = 0;
							hasExtraRound = false;
							changeState(12);
							return;
						case 9:
							changeState(2);
							return;
						case 10:
							textBuilder.appendWrapped(getFrameData(2), 92);
							changeState(3);
							return;
						default:
							break;
						}
					}
				// Steps 1 and 4 show only a text page; confirming it rebuilds the state as the
				// league menu (step 2).
				if (matchStep == 1 || matchStep == 4)
					{
					tickOverlays();
					if (softKeyQueue.poll() >= 0)
						{
						matchStep = 2;
						changeState(state);
						return;
						}
					}
				// Backing out of the league goes to the save prompt with three choices.
				if (inputQueue != null && inputQueue.poll() >= 0)
					{
					closeMenu();
					matchStep = 2;
					releaseSoftKeys();
					variant = 0;
					changeState(19);
					return;
					}
				break;
			case 9:
				switch (turnStep)
					{
					case 0:
						{
						int row;
						if ((row = table.poll()) >= 0)
							{
							matchIndex = row;
							turnStep++;
							changeState(state);
							return;
							}
						if (inputQueue.poll() >= 0)
							{
							changeState(8);
							return;
							}
						break;
						}
					case 1:
						// The fixtures list is polled only so it can scroll; a pick does nothing.
						table.poll();
						if (inputQueue.poll() >= 0)
							{
							turnStep--;
							changeState(state);
							return;
							}
						break;
					default:
						break;
					}
				return;
			case 10:
				table.poll();
				if (inputQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 11:
				if (table != null)
					{
					table.poll();
					}
				if (inputQueue.poll() >= 0)
					{
					changeState(returnToState);
					return;
					}
				break;
			case 12:
				tickOverlays();
				if (inputQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				if (softKeyQueue.poll() >= 0)
					{
					changeState(nextState);
					return;
					}
				break;
			case 13:
				tickOverlays();
				if (softKeyQueue.poll() >= 0)
					{
					// The first confirmation shows a second page of text before the match starts
					if (frameCounter == 0)
						{
						frameCounter++;
						releaseImage(11);
						clearOverlays(true);
						getImage(12);
						textBuilder.appendWrapped(getFrameData(5), 92);
						showListDialog(getString(159), textBuilder.toArray());
						return;
						}
					MatchScreen matchScreen = (MatchScreen) host.screens[3];
					// awaySide 0 passes the player's team first, as the home side; otherwise the
					// opponent comes first and the side flags are swapped.
					if (game.awaySide == 0)
						{
						switch (matchMode)
							{
							case 0:
								matchScreen.setupMatch(game.playerIndex, selectedIndex, 0, 1, savedProgress, SPEED_LEVELS[savedStyle], savedMode, level);
								break;
							case 1:
								matchScreen.setupQuickMatch(game.playerIndex, savedMode, level);
								break;
							default:
								break;
							}
						}
					else
						{
						matchScreen.setupMatch(selectedIndex, game.playerIndex, 1, 0, savedProgress, SPEED_LEVELS[savedStyle], savedMode, level);
						}
					// delayState tells the match where to go afterwards: 14 for league, 16 for
					// friendly, or the caller of a quick match.
					enterMatch(delayState);
					return;
					}
				break;
			case 14:
				// Option 0 shows the match stats, option 1 the round results (returning here), and
				// proceeding returns to the league menu.
				switch (formation.poll())
					{
					case 0:
						pendingData = getString(10);
						changeState(15);
						return;
					case 1:
						returnToState = state;
						changeState(11);
						return;
					default:
						if (softKeyQueue.poll() >= 0)
							{
							changeState(8);
							return;
							}
						return;
					}
			case 15:
				table.poll();
				if (inputQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 16:
				// Option 0 shows the stats; option 1 replays the friendly through state 13 with
				// the same settings.
				switch (formation.poll())
					{
					case 0:
						pendingData = getString(10);
						changeState(15);
						return;
					case 1:
						panel.setItem(1, (Object) getString(0));
						delayState = 16;
						changeState(13);
						return;
					default:
						if (softKeyQueue.poll() >= 0)
							{
							changeState(0);
							return;
							}
						return;
					}
			case 18:
				switch (phase)
					{
					case 0:
						tickOverlays();
						if (softKeyQueue.poll() >= 0)
							{
							phase++;
							changeState(state);
							return;
							}
						break;
					case 1:
						{
						int picked;
						if ((picked = formation.poll()) >= 0)
							{
							// Saved so the cursor stays in place after the standings or scorers
							// are viewed.
							selection = formation.selected;
							switch (picked)
								{
								case 0:
									changeState(10);
									return;
								case 1:
									changeState(20);
									return;
								default:
									break;
								}
							}
						if (softKeyQueue.poll() >= 0)
							{
							changeState(0);
							return;
							}
						break;
						}
					default:
						break;
					}
				return;
			case 19:
				// Choice 0 saves and then returns to the main menu; choice 1 leaves without
				// saving; choice 2 (present only in variant 0) returns to the league menu.
				switch (formation.poll())
					{
					case 0:
						{
						boolean result = false;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(stream);
						try
							{
							game.save(dos);
							result = saveRecord("", stream.toByteArray());
							}
						catch (Exception ignored)
							{
							}
						finally
							{
							try
								{
								stream.close();
								}
							catch (Exception ignored)
								{}
							try
								{
								dos.close();
								}
							catch (Exception ignored)
								{}
							}
						// If writing fails, an error dialog leads to the main menu instead.
						if (!result)
							{
							showErrorDialog(181, 0);
							return;
							}
						break;
						}
					case 1:
						break;
					case 2:
						changeState(8);
						return;
					default:
						return;
					}
				changeState(0);
				return;
			case 20:
				table.poll();
				if (inputQueue.poll() >= 0)
					{
					changeState(previousState);
					return;
					}
				break;
			case 26:
				if (softKeyQueue.poll() >= 0)
					{
					// The error dialog returns to the state chosen by whoever called
					// showErrorDialog.
					changeState(returnCode);
					return;
					}
				break;
			default:
				break;
			}
		}

	/**
	 * Tears down the widgets of the state being left, in some cases saving list values first, then
	 * sets previousState and builds state d. Fall-throughs share teardown: 5 into 1, 2 into 3 and
	 * 4, 15 into 9 to 20, 16 and 18 into 19. Calling it with the current state rebuilds that
	 * state; this is how sub-steps advance, and previousState then equals the state itself.
	 */
	private void changeState(int d)
		{
		System.gc();
		switch (state)
			{
			case 5:
				closeMenu();
				clearOverlays(true);
			case 1:
				releaseSoftKeys();
				break;
			case 2:
				// The settings are copied out of the list before it is released; this is the only
				// place they are stored.
				savedVersion = formation.getValue(0);
				savedVolume = formation.getValue(1);
				savedProgress = formation.getValue(2);
				listPanel = null;
				releaseFormation();
			case 3:
			case 4:
				clearOverlays(true);
				releaseInputQueue();
				break;
			case 6:
				releaseTable();
				clearOverlays(true);
				releaseInputQueue();
				break;
			case 7:
				releaseImages(9, 10);
				releaseFormation();
				repaintAll(true);
				refreshIcon();
				break;
			case 8:
				clearOverlays(true);
				releaseInputQueue();
				releaseSoftKeys();
				releaseFormation();
				break;
			case 15:
				pendingData = null;
			case 9:
			case 10:
			case 11:
			case 20:
				releaseTable();
				clearOverlays(true);
				releaseSoftKeys();
				break;
			case 12:
				savedStyle = formation.getValue(0);
				savedMode = formation.getValue(1);
				// The level row is read back only when it was editable, so a league level from
				// updateRound is not overwritten.
				if (hasExtraRound)
					{
					level = formation.getValue(2);
					}
				clearOverlays(true);
				releaseSoftKeys();
				releaseInputQueue();
				break;
			case 13:
				releaseImages(11, 12);
				clearOverlays(true);
				releaseInputQueue();
				break;
			case 14:
				if (formation != null)
					{
					// Remembers the cursor so the next rebuild of state 14 restores it.
					teamIndex = formation.selected;
					}
				releaseFormation();
				clearOverlays(true);
				releaseInputQueue();
				break;
			case 16:
			case 18:
				releaseInputQueue();
			case 19:
				releaseFormation();
				clearOverlays(true);
				break;
			case 26:
				clearOverlays(true);
				releaseInputQueue();
				dialogArgs = null;
				break;
			default:
				break;
			}

		System.gc();
		previousState = state;
		setState(d);
		}

	/**
	 * Called when a widget's selection changes; zb is the widget and zc the new index or value in
	 * the current state.
	 */
	public final void handleItem(Widget zb, int zc)
		{
		switch (state)
			{
			case 2:
				{
				// The row under the cursor decides the effect: the first toggles the sound player
				// when zc is 1, the second applies the volume right away, and the third shows a
				// description for the chosen value.
				int value = formation.getValue(formation.selected);
				switch (formation.selected)
					{
					case 0:
						if (zc == 1 && SoundPlayer.instance != null)
							{
							SoundPlayer.instance.toggle();
							}
						listPanel.setItem(0, (Object) null);
						return;
					case 1:
						if (SoundPlayer.instance != null)
							{
							SoundPlayer.instance.setVolume(10 * (1 + value));
							}
						listPanel.setItem(0, (Object) null);
						return;
					case 2:
						{
						// Description string 169 + value, so the two choices read strings 169 and
						// 170.
						byte[] labels = getBytes(169 + value,
								171);
						listPanel.setItem(0,
								wrapText(labels,
										TextRenderer,
										listWidth));
						listPanel.relayout();
						host.needsRepaint = true;
						break;
						}
					default:
						break;
					}
				return;
				}
			case 5:
				{
				TextPanel le;
				(le = (TextPanel) overlays.elementAt(0)).setItem(1, wrapText(game.teams[zc].description, TextRenderer, le.contentWidth));
				le.relayout();
				host.needsRepaint = true;
				return;
				}
			case 6:
				setSelection(game.playerTeam.lineup[((TableView) zb).cursor]);
				break;
			case 7:
				// Stores the chosen formation and redraws the preview at the position set in state
				// 7.
				game.playerTeam.formationIndex = (byte) ((ScrollableList) zb).selected;
				drawPreview(87, buttonY, graphics, null);
				return;
			default:
				break;
			}
		}

	/**
	 * Makes team index the player's team and redraws the badge.
	 */
	private static void selectOption(int index)
		{
		game.setPlayerTeam(index);
		refreshIcon();
		}

	private void selectTeam(int index)
		{
		selectedIndex = index;
		selectedTeamData = game.teams[selectedIndex];
		}

	/**
	 * Draws the player's badge at (2, 2) only when a team is chosen and the badge object is
	 * loaded.
	 */
	private static void refreshIcon()
		{
		TeamBadge spinner;
		if (game != null)
			{
			if (game.playerIndex >= 0)
				{
				if ((spinner = (TeamBadge) Resources.objects[4]) != null)
					{
					spinner.draw(2.0F, 2.0F, game.playerIndex, 0,
							graphics);
					host.needsRepaint = true;
					}
				}
			}
		}

	/**
	 * A target of 0 uses string 66, a target below three quarters of the teams uses a numbered
	 * string, and other targets use string 68; with 20 teams the limit is 20 / 4 * 3 = 15, so
	 * target 4 shows "5".
	 */
	private static byte[] getProgressText()
		{
		byte index;
		byte[] text;
		if ((index = game.playerTeam.targetPosition) == 0)
			{
			text = getString(66);
			}
		else if (index < game.teamCount / 4 * 3)
			{
			text = formatText(67,
					toBytes(
							((new StringBuffer().append("").append(
									index + 1))).toString()));
			}
		else
			{
			text = getString(68);
			}
		return text;
		}

	private void drawResult(byte[] title, int goals, int opponentGoals, int dy) {
		if (title != null) {
			panel.setItem(1, (Object) title);
		}
		drawBackground(0, 0, 128, 160);
		int dx;
		Sprite spinner = (Sprite) Resources.objects[5];
		dx = spinner.width >> 1;
		int dy2 = spinner.height >> 1;
		int x2;
		int y2;
		// goals of -1 means no score: the badges sit at x 32 and 96 with a wide line, while a
		// result puts them at x 30 and 97 with the two scores at x 56 and 71.
		if (goals == -1) {
			x2 = 32;
			y2 = 96;
			drawLine(graphics, 51, dy, 25, 1);
		} else {
			x2 = 30;
			y2 = 97;
			drawLine(graphics, 62, dy, 3, 1);
			largeFont.drawText(toBytes(((new StringBuffer().append("").append(goals))).toString()), 56, dy, 3, false, graphics, 1);
			largeFont.drawText(toBytes(((new StringBuffer().append("").append(opponentGoals))).toString()), 71, dy, 3, false,
					graphics);
		}
		// The player's team is drawn on the right when it plays away
		if (game.awaySide != 0) {
			int temp;
			temp = x2;
			x2 = y2;
			y2 = temp;
		}
		drawBase(graphics);
		// The badges are drawn half their height above dy, and the names a little below them.
		dy -= dy2 + 2;
		spinner.draw(x2 - dx, dy, 1.0F, game.playerIndex,
				spinner.frames[game.playerIndex], 255, graphics);
		spinner.draw(y2 - dx, dy, 1.0F, selectedIndex,
				spinner.frames[selectedIndex], 255, graphics);
		dy += dy2 + dy2 + 5;
		largeFont.drawText(game.playerTeam.name, x2, dy, 17, false, graphics, 1);
		largeFont.drawText(selectedTeamData.name, y2, dy,
				17, false, graphics);
	}

	private void setLeague(int v)
		{
		league.currentRound = v;
		// Find the fixture of this round that involves the player's team and its opponent
		for (int i = 0; i < league.matchCount; i++)
		{
			if (league.gameData.teams[league.fixtures[v][i][0]].id == league.gameData.playerTeam.id) {
				// If no fixture of round v contains the player's team, fixtureIndex and
				// opponentIndex keep their earlier values.
				league.fixtureIndex = i;
				league.opponentIndex = league.fixtures[v][i][1];
				break;
			}
			if (league.gameData.teams[league.fixtures[v][i][1]].id == league.gameData.playerTeam.id) {
				league.fixtureIndex = i;
				league.opponentIndex = league.fixtures[v][i][0];
				break;
			}
		}

		selectTeam(league.opponentIndex);
		byte playerIndex = (byte) game.playerIndex;
		int match = league.findMatch(league.currentRound, playerIndex);
		// The player's team is at home when it is listed first in its fixture (awaySide 0),
		// otherwise away (1).
		game.awaySide = (league.fixtures[league.currentRound][match][0] == playerIndex)
				? 0 : 1;
		menuBox.current.label = formatText(6,
				toBytes(
						((new StringBuffer().append("")
								.append(league.currentRound + 1))).toString()));
		}

	/**
	 * Fills format string 6 with the number, the same label used for round titles.
	 */
	private static byte[] numberLabel(int value)
		{
		byte[] label =
				formatText(6,
						toBytes(
								((new StringBuffer().append("").append(value)))
										.toString()));
		return label;
		}

	/**
	 * Stores the dialog size and message for state 26; the text wraps to 96 - 7 - 7 = 82 pixels.
	 * Leaving the dialog goes to state i.
	 */
	private void showErrorDialog(int messageId, int i)
		{
		byte[] text = getString(messageId);
		int code = i;
		byte[] message = text;
		dialogWidth = 96;
		panelHeight = 62;
		panelMargin = 7;
		panelOffset = 8;
		dialogArgs = new Object[]{
				TextPrinter,
				wrapText(message,
						TextPrinter, dialogWidth -
								panelMargin -
								panelMargin)
		};
		returnCode = code;
		changeState(26);
		}

	/**
	 * Any previous menu is disposed first, so only one MenuList exists at a time.
	 */
	private void openMenu(Object[] labels, byte[] flags)
		{
		closeMenu();
		menuBox = new MenuList(this, 6, labels, flags, 0.5F, true, 0, 80, 28,
				149, panel);
		}

	private void closeMenu()
		{
		if (menuBox != null)
			{
			menuBox.dispose();
			menuBox = null;
			}
		}

	/**
	 * With a frame width of 112, the description is 93 pixels wide, and a divider 56 pixels long
	 * starts 28 pixels in, 4 pixels below the list.
	 */
	private void layoutListPanel()
		{
		listWidth = width - 19;
		listPanel = new TextPanel(this, posX + 9,
				posY + 27 + formation.height + 8,
				listWidth, height - 27 - formation.height - 16, 17, 0,
				new Object[]{null});
		drawLine(graphics,
				posX +
						(width * 25) / 100, posY + 27 +
				formation.height + 4,
				(width * 50) / 100, 1);
		}

	private void centerList()
		{
		formation.setPosition(posX + (width >> 1),
				posY + (height >> 1), 3);
		}

	/**
	 * Sets the screen bounds to the frame, so posX, posY, width and height used afterwards refer
	 * to this frame; the title area is 80% of the width.
	 */
	private void drawFrame(int x, int y, int w, int h, byte[] labels)
		{
		super.setBounds(x, y, w, h);
		FrameRenderer.draw(x, y, w, h, labels, (w * 80) / 100,
				-1207957488, 536872976, graphics);
		}

	private void setHeader(byte[] label)
		{
		drawFrame(9, 24, 110, 120, label);
		}

	private void showListDialog(byte[] labels, Object[] objects)
		{
		setHeader(labels);
		addOverlay(new TextPanel(this, posX + 9,
				posY + 19 + 12,
				width - 9 - 9,
				height - 19 - 12 - 12, 17, 0, objects));
		}

	private void showMenu(Object[] menuItems)
		{
		showListDialog(menuBox.current.getGroup().label,
				menuItems);
		}

	private void addOverlay(Widget overlay)
		{
		overlays.addElement(overlay);
		}

	/**
	 * When b is true the screen is repainted and the badge redrawn; onLeave passes false because
	 * the screen is being left.
	 */
	private void clearOverlays(boolean b)
		{
		int count = overlays.size();
		for (int i = 0; i < count; i++)
			{
			((Widget) overlays.elementAt(i)).dispose();
			}
		overlays.removeAllElements();
		if (b)
			{
			repaintAll(true);
			refreshIcon();
			}
		}

	private void tickOverlays()
		{
		int count = overlays.size();
		for (int i = 0; i < count; i++)
			{
			((Widget) overlays.elementAt(i)).poll();
			}
		}

	private void createSoftKeys(int imageIndex)
		{
		inputQueue = new SoftKey(this, 0, getImage(imageIndex));
		}

	private void releaseSoftKeys()
		{
		if (inputQueue != null)
			{
			inputQueue.dispose();
			inputQueue = null;
			}
		}

	private void createInputQueue()
		{
		softKeyQueue = new SoftKey(this, 1, getImage(5));
		}

	private void releaseInputQueue()
		{
		if (softKeyQueue != null)
			{
			softKeyQueue.dispose();
			softKeyQueue = null;
			}
		}

	/**
	 * Rows: 0 team names, 1 goals, then up to 10 event rows, then nine stat rows. count is the
	 * larger number of event triples, so 21 and 12 entries give 7 events and 7 + 11 = 18 rows. The
	 * array is never shorter than rows.
	 */
	private byte[][][] buildTable(int rows)
		{
		int count =
				Math.min(Math.max(homeTeam.statPairs.size(),
						awayTeam.
								statPairs.size()) / 3, 10);

		int objects = count + 11;
		byte[][][] rowData = new byte[Math.max(objects, rows)][3][];
		MatchStats[] teamData = new MatchStats[]{
				homeTeam,
				awayTeam
		};

		Team[] slots = new Team[]{
				game.playerTeam,
				selectedTeamData
		};
		// When the player is away, the team columns are swapped so each column's team lines up
		// with homeTeam and awayTeam.
		if (game.awaySide != 0)
			{
			slots = new Team[]{
					selectedTeamData,
					game.playerTeam
			};
			}

		rowData[0][0] = getString(118);
		rowData[1][0] = getString(53);
		rowData[objects = 2 + count][0] = getString(54);
		rowData[objects++][0] = getString(54);
		rowData[objects++][0] = getString(55);
		rowData[objects++][0] = getString(52);
		rowData[objects++][0] = getString(59);
		rowData[objects++][0] = getString(56);
		rowData[objects++][0] = getString(60);
		rowData[objects++][0] = getString(57);
		rowData[objects++][0] = getString(58);
		rowData[objects][0] = getString(8);

		for (int col = 0; col <= 1; col++) {
			int col2 = col + 1;

			Team slot = slots[col];
			MatchStats teamStats = teamData[col];
			rowData[0][col2] = slot.name;
			rowData[1][col2] = toBytes(((new StringBuffer().append("").append(teamStats.goals))).toString());

			// Match events are stored as (player, minute, own-goal flag) triples
			Vector stats = teamStats.statPairs;
			int statIndex = 0;
			objects = 2;
			while (statIndex < stats.size()) {
				int statId = ((Integer) stats.elementAt(statIndex++)).intValue();
				int statValue = ((Integer) stats.elementAt(statIndex++)).intValue();
				boolean invertName = ((Boolean) stats.elementAt(statIndex++)).booleanValue();

				Team nameSlot = slot;
				if (invertName) {
					// A set flag takes the player's name from the other team's squad.
					nameSlot = slots[col ^ 1];
				}
				rowData[objects++][col2] = EventText.format(nameSlot.getPlayer(statId), statValue, invertName);
			}
			objects = 2 + count;
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.possession).append(
					"%"))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.shots))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.shotsOnTarget))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.corners))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.fouls))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.offsides))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.yellowCards))).toString());
			rowData[objects++][col2] = toBytes(((new StringBuffer().append("").append(teamStats.redCards))).toString());
			rowData[objects][col2] = toBytes(((new StringBuffer().append("").append(teamStats.saves))).toString());
		}
		return rowData;
		}

	/**
	 * Reloads the fonts, images and panel that onLeave released, creates the game data and
	 * subsystems on the first entry only, and then rebuilds the current state's widgets with
	 * setState(state).
	 */
	public final void onEnter()
		{
		try
			{
			super.onEnter();
			host.needsRepaint = false;
			host.beginLoading();

			DataInputStream dis;
			loadConfig(dis = new DataInputStream(openResource("cfonts.bin")));
			dis.close();
			TextPrinter = new BitmapFont(new Image[]{
					loadImage(1, 1),
					loadImage(1, 0)
			}, '!', loadFontData("mfont.bin"),
					10, 4.9f);

			if (!initialized)
				{
				TextRenderer = new BitmapFont(new Image[]{
						loadImage(0, 1),
						loadImage(0, 0)
				}, '!', loadFontData("sfont.bin"), 7, 4.06f);

				game = new GameData();

				TextCache.init(64);

				Lookup.init();

				Animations.init(1);

				Effects.reset();

				Rules.init();

				host.screens[2].initialize(0);

				initialized = true;
				}
			loadResources("");
			repaintAll(false);
			// These states draw a result or a league menu and call createPanelForState before they
			// are rebuilt.
			switch (state)
				{
				case 8:
				case 14:
				case 16:
					createPanelForState();
					break;
				default:
					break;
				}
			refreshIcon();

			largeFont = new BitmapFont(new Image[]{
					loadImage(2, 1),
					loadImage(2, 2)
			}, '!', loadFontData("lfont.bin"), 12,
					6.0f);
			layoutPanels();
			loadImages(3, 8);
			TableView.configure(TextRenderer.getHeight(),
					TextRenderer.getHeight(),
					gridColor, highlightColor);

			loadSquadFiles(1);

			panel = new TextPanel(this, 30, 5, 89,
					largeFont.getHeight(), 20, 1, new Object[]{
					largeFont,
					getString(36)
			});
			Sprite.load(6,
					"micons.bin", 1.0F);
			Sprite.prepare();
			Effects.reset();
			setState(state);
			host.endLoading();

			if (SoundPlayer.instance != null)
				{
				SoundPlayer.instance.stop();
				SoundPlayer.instance.play(1, 0);
				}

			// A game with players is restored after the screen has been rebuilt.
			if (game != null && game.playerCount > 0)
				{
				restoreSession(true);
				}
			}
		catch (Throwable thrown)
			{
			// Every Throwable, checked or not, leaves as is through sneakyThrow.
			throw sneakyThrow(thrown);
			}
		}

	/**
	 * Releases everything onEnter and setState created (panel, menu, table, lists, overlays, soft
	 * keys, fonts, images), so the next onEnter must rebuild it all.
	 */
	public final void onLeave()
		{
		if (SoundPlayer.instance != null)
			{
			SoundPlayer.instance.stop();
			}
		super.onLeave();
		registeredItems.removeAllElements();

		if (panel != null)
			{
			panel.dispose();
			panel = null;
			}
		closeMenu();
		releaseTable();
		homeTeam = awayTeam = null;
		releaseFormation();
		clearOverlays(false);
		releaseSoftKeys();
		releaseInputQueue();
		listPanel = null;
		dialogArgs = null;
		headerText = null;
		TextPrinter = null;
		largeFont = null;
		cachedData = null;
		Resources.objects[6] = null;
		releaseCommon();

		releaseImages(3, 12);

		TableView.cache = null;
		System.gc();
		System.gc();

		cleanup();
		}

	// Lets onEnter pass on checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
		// The cast to T is unchecked and erased at run time, so the original throwable is thrown
		// unchanged; the RuntimeException return type only lets the caller write throw.
		throw (T) thrown;
		}
	}
