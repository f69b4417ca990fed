package com.example.boge.aubo_wms.model;

/**
 * The body of a work-order return save: the user, the organisation, the work order and the returned
 * labels, each stamped with its store and cell; the fields are those of a pick or feed save.
 */
public class WorkOrderReturnSaveData extends WorkOrderSaveData {
}
