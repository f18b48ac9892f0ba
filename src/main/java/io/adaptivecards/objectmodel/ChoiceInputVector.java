/*
 * Presents a native vector of ChoiceInput as a java.util.List, so the methods inherited from
 * AbstractList, such as iteration, contains and indexOf, operate directly on the native storage.
 * Every public list operation delegates to a private do* helper that makes one
 * AdaptiveCardObjectModelJNI call. The add, remove and removeRange methods increase modCount
 * before changing the vector, so iterators taken from AbstractList fail fast after such a change.
 * Each element read back is wrapped in a new ChoiceInput that owns its native value. Ownership and
 * deletion follow the same pattern as the other wrappers, using swigCPtr and swigCMemOwn.
 */
package io.adaptivecards.objectmodel;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ChoiceInputVector extends AbstractList<ChoiceInput> implements RandomAccess {
  private transient long swigCPtr;
  /**
   * Declared protected here, so subclasses can read or change ownership directly.
   */
  protected transient boolean swigCMemOwn;

  protected ChoiceInputVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChoiceInputVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AdaptiveCardObjectModelJNI.delete_ChoiceInputVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Starts from an empty native vector and appends each element in order; a null array throws
   * NullPointerException, and a null element is passed on as address 0.
   */
  public ChoiceInputVector(ChoiceInput[] initialElements) {
    this();
    for (ChoiceInput element : initialElements) {
      add(element);
    }
  }

  public ChoiceInputVector(Iterable<ChoiceInput> initialElements) {
    this();
    for (ChoiceInput element : initialElements) {
      add(element);
    }
  }

  public ChoiceInput get(int index)
  {
    return doGet(index);
  }

  public ChoiceInput set(int index, ChoiceInput e) {
    return doSet(index, e);
  }

  /**
   * Increases modCount before the native append so an open AbstractList iterator throws
   * ConcurrentModificationException; it returns true because an append always changes the list.
   */
  public boolean add(ChoiceInput e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ChoiceInput e) {
    modCount++;
    doAdd(index, e);
  }

  public ChoiceInput remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this for subList(...).clear(), so removing a range of 2 to 5 takes a single
   * native call instead of three separate removals.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  /**
   * Every index bound used by the inherited AbstractList methods comes from this native count.
   */
  public int size() {
    return doSize();
  }

  public ChoiceInputVector() {
    this(AdaptiveCardObjectModelJNI.new_ChoiceInputVector__SWIG_0(), true);
  }

  public ChoiceInputVector(ChoiceInputVector other) {
    this(AdaptiveCardObjectModelJNI.new_ChoiceInputVector__SWIG_1(ChoiceInputVector.getCPtr(other), other), true);
  }

  /**
   * Reported as a long, while size returns an int.
   */
  public long capacity() {
    return AdaptiveCardObjectModelJNI.ChoiceInputVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    AdaptiveCardObjectModelJNI.ChoiceInputVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return AdaptiveCardObjectModelJNI.ChoiceInputVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AdaptiveCardObjectModelJNI.ChoiceInputVector_clear(swigCPtr, this);
  }

  /**
   * Creates count elements directly in native storage, without going through add.
   */
  public ChoiceInputVector(int count) {
    this(AdaptiveCardObjectModelJNI.new_ChoiceInputVector__SWIG_2(count), true);
  }

  /**
   * Fills the new vector with count copies of value's native object.
   */
  public ChoiceInputVector(int count, ChoiceInput value) {
    this(AdaptiveCardObjectModelJNI.new_ChoiceInputVector__SWIG_3(count, ChoiceInput.getCPtr(value), value), true);
  }

  private int doSize() {
    return AdaptiveCardObjectModelJNI.ChoiceInputVector_doSize(swigCPtr, this);
  }

  private void doAdd(ChoiceInput value) {
    AdaptiveCardObjectModelJNI.ChoiceInputVector_doAdd__SWIG_0(swigCPtr, this, ChoiceInput.getCPtr(value), value);
  }

  private void doAdd(int index, ChoiceInput value) {
    AdaptiveCardObjectModelJNI.ChoiceInputVector_doAdd__SWIG_1(swigCPtr, this, index, ChoiceInput.getCPtr(value), value);
  }

  private ChoiceInput doRemove(int index) {
    long cPtr = AdaptiveCardObjectModelJNI.ChoiceInputVector_doRemove(swigCPtr, this, index);
    // A fresh owning wrapper is made for every result, so two calls to get(0) return two distinct
    // ChoiceInput objects.
    return (cPtr == 0) ? null : new ChoiceInput(cPtr, true);
  }

  private ChoiceInput doGet(int index) {
    long cPtr = AdaptiveCardObjectModelJNI.ChoiceInputVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ChoiceInput(cPtr, true);
  }

  /**
   * Passes the replacement by its native address and wraps whatever address the native call
   * returns, or gives null for 0.
   */
  private ChoiceInput doSet(int index, ChoiceInput value) {
    long cPtr = AdaptiveCardObjectModelJNI.ChoiceInputVector_doSet(swigCPtr, this, index, ChoiceInput.getCPtr(value), value);
    return (cPtr == 0) ? null : new ChoiceInput(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    AdaptiveCardObjectModelJNI.ChoiceInputVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
