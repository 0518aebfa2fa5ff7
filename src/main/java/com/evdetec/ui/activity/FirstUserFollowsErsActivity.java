package com.evdetec.ui.activity;

/**
 * Same layout and implementation as UserFollowsErsActivity, as a separate
 * class so the two can be told apart.
 */
public class FirstUserFollowsErsActivity extends UserFollowsErsActivity {
}
