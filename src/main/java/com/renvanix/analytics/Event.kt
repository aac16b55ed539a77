/*
 * Lists the analytics event constants, each with a `key` string. The `key` is the constructor's
 * `alt` text when one is given. Otherwise it is the constant's name passed through
 * `wordsFromCamelCase`. Nothing here sends events; callers read `key` and pass it on.
 */
package com.renvanix.analytics

import com.renvanix.extensions.wordsFromCamelCase

/**
 * `alt` defaults to null, so most constants take no argument and get their key from their name.
 */
enum class Event constructor(private val alt: String? = null) {
    Comment,
    FollowGame,
    GuestAccountCreated,
    LoggedIn,
    LoginSubmit,
    SignupSubmit,
    SignupAccountCreated,
    ResetPasswordSubmit,
    ChatMessageSent,
    ChatBlocked,
    BlockUser,
    UnblockUser,
    StartPick,
    Like,
    Dislike,
    StartNewChat,
    BankrollStoreClick,
    BankrollPurchaseClick,
    BankrollPurchaseSuccessful,
    BankrollPurchaseError,
    InsufficientBankroll,
    DeepLinkPurchaseClick,
    PickUnitsInfoClick,
    PickUnitsChange,
    Follow,
    Unfollow,
    FollowTeam,
    UnfollowTeam,
    UpdateProfile,
    UnfollowGame,
    FindFriends,
    InviteFriends,
    SendFeedback,
    LogOut,
    /**
     * This key is exactly "FB Connected" as written, not derived from the name.
     */
    FBConnected("FB Connected"),
    TwitterConnected,
    AllowContacts,
    AllowPushNotifs,
    AllowPhotos,
    NotificationSettings,
    ProfileBankrollToggle,
    ProfileFilterClick,
    LevelUp,
    FeedClickConsensus,
    FeedClickBetTrends,
    ConsensusSwipe,
    ConsensusPopUpAppeared,
    ConsensusPopUpClick,
    ConsensusFilterClick,
    WinningBankrollPopUp,
    RewardedBankrollPopUp,
    StarterPackPopUp,
    FollowGameTapHold,
    FollowGameTapToaster,
    Nux("NUX"),
    /**
     * A Kotlin identifier cannot contain "+", so these Onside+ labels have to be given explicitly
     * as `alt`.
     */
    OnsidePlusManageAlertsClick("Onside+ Manage Alerts Click"),
    OnsidePlusPickClick("Onside+ Pick Click"),
    OnsidePlusManageAdClose("Onside+ Manage Ad Close"),
    OnsidePlusInfoClick("Onside+ Info Click"),
    OnsidePlusPurchasedPickClick("Onside+ Purchased Pick Click"),
    OnsidePlusFilterClick("Onside+ Filter Click"),
    OnsidePlusFilterClickSave("Onside+ Filter Click Save"),
    NotificationClick,
    OnsidePlusGameCellIconClick,
    OnsidePlusGameListPerfBannerClick,
    OnsidePlusBuyButtonClick,
    PickParlayComment,
    ParlayCreated,
    GameDropdownSwipe,
    AffiliateClick,
    ValidationEmailSent,
    PickCreated,
    PoolOptIn,
    LivePoolLearnMore,
    BankrollRewardClick,
    BankrollVideoClick,
    BankrollRewardPopCloseClick,
    BankrollRewardPopStoreClick,
    MatchUpVideoClick,
    AffiliteClick;

    /**
     * The key is computed on each read, not cached, and a non-null `alt` always wins over the
     * name.
     */
    val key: String
        get() = alt ?: name.wordsFromCamelCase
}
