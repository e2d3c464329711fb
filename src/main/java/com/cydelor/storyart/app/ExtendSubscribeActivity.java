package com.cydelor.storyart.app;

import com.cydelor.storyart.store.SubscribeActivity;

/**
 * The subscribe screen as Home, Settings, the store and the editors open it, by this class name,
 * with key_subs_from telling where from.
 */
public class ExtendSubscribeActivity extends SubscribeActivity {
}
