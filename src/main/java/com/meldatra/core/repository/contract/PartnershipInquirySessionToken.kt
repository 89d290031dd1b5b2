/*
 * This class has no members, and it is not a data class, so two instances are equal only if they
 * are the same object.
 */
package com.meldatra.core.repository.contract

class PartnershipInquirySessionToken
