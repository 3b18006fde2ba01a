/*
 * Builds the question screen: it inflates the layout, initialises PrefUtils, puts a
 * QuestionFragment in the fragment container and builds eight menu items. Each item is tied to one
 * action that calls back into that fragment or into this activity. The items, a launcher image and
 * the menu container's dimensions go into an ElasticMenuView, which is added to the menu layout.
 * The activity passes itself as that view's ElasticMenuActions, so those callbacks can darken,
 * lighten or restore the root background and pin the container to the bottom.
 */
package com.telbeza.testzapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.menuview.ElasticMenuView;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;
import com.telbeza.testzapp.R;
import com.telbeza.testzapp.fragments.QuestionFragment;
import com.telbeza.testzapp.menuactions.AnnotateAction;
import com.telbeza.testzapp.menuactions.BackAction;
import com.telbeza.testzapp.menuactions.BackupAction;
import com.telbeza.testzapp.menuactions.FontResizeAction;
import com.telbeza.testzapp.menuactions.NotesAction;
import com.telbeza.testzapp.menuactions.SearchInTopicAction;
import com.telbeza.testzapp.menuactions.VoiceNotesAction;
import com.telbeza.testzapp.util.PrefUtils;

import java.util.ArrayList;

/**
 * Shows the question fragment with the elastic menu at the bottom, and darkens, lightens or
 * restores its background as the menu asks.
 */
public class QuestionActivity extends Activity implements ElasticMenuActions
{
	/**
	 * Grey used by setParentBackgroundDark, a fixed colour rather than a theme value.
	 */
	private static final int DARK_BACKGROUND = Color.rgb(97, 97, 97);

	private RelativeLayout mRootLayout;
	private RelativeLayout mMenuLayoutContainer;
	/**
	 * The root's background as inflated, kept so restoreParentBackground can put it back after a
	 * plain colour replaced it.
	 */
	private Drawable mOriginalBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		// PrefUtils is initialised with this activity before any menu action can run; BackupAction
		// reads its restore and backup flags when invoked.
		PrefUtils.init(this);
		mRootLayout = findViewById(R.id.questionRoot);
		mMenuLayoutContainer = findViewById(R.id.menuLayoutContainer);
		// Captured right after inflation, before any background callback can replace it, or
		// restore would bring back a colour instead.
		mOriginalBackground = mRootLayout.getBackground();

		// This one fragment instance is the MenuActionListener for the Back, Notes, Voice Notes,
		// Search and both font actions.
		QuestionFragment fragment = new QuestionFragment();
		// The commit is scheduled, not run at once, so the actions below only keep the fragment
		// reference.
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();

		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(menuItem(R.drawable.menu_back, R.drawable.menu_back_highlighted, "Back",
				new BackAction(fragment, this)));
		menuItems.add(menuItem(R.drawable.menu_notes, R.drawable.menu_notes_highlighted, "Notes",
				new NotesAction(fragment, this)));
		menuItems.add(menuItem(R.drawable.menu_voice_notes, R.drawable.menu_voice_notes_highlighted, "Voice Notes",
				new VoiceNotesAction(fragment, this)));
		menuItems.add(menuItem(R.drawable.menu_search, R.drawable.menu_search_highlighted, "Search",
				new SearchInTopicAction(fragment, this)));
		// The direction is fixed per FontResizeAction, so two instances are made: this one with
		// true and the next with false.
		menuItems.add(menuItem(R.drawable.menu_text_larger, R.drawable.menu_text_larger_highlighted, "Larger text",
				new FontResizeAction(fragment, this, true)));
		menuItems.add(menuItem(R.drawable.menu_text_smaller, R.drawable.menu_text_smaller_highlighted, "Smaller text",
				new FontResizeAction(fragment, this, false)));
		menuItems.add(menuItem(R.drawable.menu_annotate, R.drawable.menu_annotate_highlighted, "Annotate",
				new AnnotateAction(this)));
		// The launching intent's "user_id" extra, 0 if absent, is what BackupAction later puts
		// into the service intent.
		menuItems.add(menuItem(R.drawable.menu_backup, R.drawable.menu_backup_highlighted, "Backup",
				new BackupAction(this, getIntent().getIntExtra("user_id", 0))));

		// The same container is given to the view and to LayoutDimensions, which reads its height,
		// top and left each time they are asked for.
		ElasticMenuView menuView = new ElasticMenuView(this, mMenuLayoutContainer,
				findViewById(R.id.tvMenuItemName), menuItems,
				new ElasticMenuLauncher(this, R.drawable.launcher),
				new LayoutDimensions(this, mMenuLayoutContainer), this);
		((RelativeLayout) findViewById(R.id.menuLayout)).addView(menuView);
	}

	/**
	 * Wraps the MenuItem construction so each item gets exactly one action.
	 */
	private MenuItem menuItem(int imageNormal, int imageHighlighted, String name, MenuItemAction action)
	{
		MenuItem menuItem = new MenuItem(this, imageNormal, imageHighlighted, name);
		menuItem.addAction(action);
		return menuItem;
	}

	@Override
	public void setParentBackgroundDark()
	{
		mRootLayout.setBackground(new ColorDrawable(DARK_BACKGROUND));
	}

	@Override
	public void setParentBackgroundLight()
	{
		mRootLayout.setBackground(new ColorDrawable(Color.WHITE));
	}

	@Override
	public void restoreParentBackground()
	{
		// Reinstates the drawable saved in onCreate, which may be null if the layout set no
		// background.
		mRootLayout.setBackground(mOriginalBackground);
	}

	@Override
	public void setupBottomBarView()
	{
		// The container's existing params are changed in place and set again, so that the new
		// bottom rule takes effect.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMenuLayoutContainer.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mMenuLayoutContainer.setLayoutParams(layoutParams);
		// Clears any vertical offset so the container sits exactly at the parent's bottom edge.
		mMenuLayoutContainer.setTranslationY(0);
	}
}
