package com.syridex.core.activity;

/**
 * Base of the islands' menu screens.
 */
public class CloudAnimationActivity extends BaseActivity {
}
