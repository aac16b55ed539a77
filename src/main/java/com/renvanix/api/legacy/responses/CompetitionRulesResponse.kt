/*
 * Holds a competition's rule text, which defaults to empty when absent.
 */
package com.renvanix.api.legacy.responses

data class CompetitionRulesResponse(val ruleText: String = "")
