package com.qualator.megna;

/**
 * A lead state as a value object. EditLeadsDialog only declares a field of this type and never
 * sets or reads it, so it has no members.
 */
public class StateVO {
}
