/*
 * Pairs the state and error strings returned by ArenaValidator.validate.
 */
package com.dorlanex.battleroyaleexpress.arena;

import java.util.List;

public record ArenaValidationReport(ArenaValidationState state, List<String> errors) {
}
