package androidx.databinding;

/**
 * The binding component interface the data binding compiler generates; this app sets no binding
 * adapters, so it is empty.
 */
public interface DataBindingComponent {
}
