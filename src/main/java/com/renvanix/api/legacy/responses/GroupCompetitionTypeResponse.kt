/*
 * Holds optional mutable lists of competition sections and types; both are null unless supplied.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.CompetitionSection
import com.renvanix.model.CompetitionType

data class GroupCompetitionTypeResponse(val sections: MutableList<CompetitionSection>? = null,
                                        val types: MutableList<CompetitionType>? = null)
