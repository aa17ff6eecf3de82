/*
 * Contract for auditing block nesting, with ready predicates that confirm every proposed
 * correction or none.
 */
package de.torrino.autocad;

import unnamed.Predicate;

public interface NestingChecker {
	Predicate<String> ACCEPT_ALL = new AcceptAllFilter();
	Predicate<String> ACCEPT_NONE = new AcceptNoneFilter();

	AuditResult check(Document doc, Messages log, Predicate<String> confirm);

}
