package com.obvirix.funfunmidiplayer;

/**
 * Only a field of QuickListViewControl names this class; the quick list scans through
 * GetMidFromMediaScan.
 */
public class GetMidFromSelfScan {
}
