// Stand-in for the platform's record type service: gives the record types it holds by uuid.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordType;

import java.util.HashMap;
import java.util.Map;

public class RecordTypeService {
  private final Map<String, RecordType> recordTypes = new HashMap<>();

  public RecordTypeService(RecordType... recordTypes) {
    for (RecordType recordType : recordTypes) {
      this.recordTypes.put(recordType.getUuid(), recordType);
    }
  }

  public RecordType get(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    RecordType recordType = recordTypes.get(uuid);
    if (recordType == null) {
      throw new ObjectNotFoundException("No record type " + uuid);
    }
    return recordType;
  }
}
