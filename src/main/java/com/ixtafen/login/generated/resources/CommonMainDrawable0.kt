/*
 * Exposes twenty-one DrawableResource values as lazily initialized properties of one internal
 * object. Reading a property the first time runs its matching init_ function, which returns the
 * resource reached through Res.drawable. The lazy delegate caches that value and hands it back on
 * every later read. Nothing is resolved until a property is first touched, and touching one
 * property does not run the other properties' delegates.
 */
package com.ixtafen.login.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi

/**
 * The opt-in sits on the object, so every property and delegate inside may use experimental
 * resource API without its own annotation.
 */
@OptIn(ExperimentalResourceApi::class)
internal object CommonMainDrawable0 {
  /**
   * Kotlin's lazy defaults to synchronized mode, so concurrent first reads still run the init
   * function once and share one instance. If the function throws, the exception reaches the caller
   * and the next read tries again. The same holds for every property below.
   */
  public val compose_multiplatform: DrawableResource by 
      lazy { init_compose_multiplatform() }

  public val ic_apple_id: DrawableResource by 
      lazy { init_ic_apple_id() }

  public val ic_close: DrawableResource by 
      lazy { init_ic_close() }

  public val ic_complete_pop: DrawableResource by 
      lazy { init_ic_complete_pop() }

  public val ic_error_pop: DrawableResource by 
      lazy { init_ic_error_pop() }

  public val ic_fallback: DrawableResource by 
      lazy { init_ic_fallback() }

  public val ic_login_delete: DrawableResource by 
      lazy { init_ic_login_delete() }

  public val ic_login_phone: DrawableResource by 
      lazy { init_ic_login_phone() }

  public val ic_login_validate: DrawableResource by 
      lazy { init_ic_login_validate() }

  public val ic_phone: DrawableResource by 
      lazy { init_ic_phone() }

  public val ic_privacy: DrawableResource by 
      lazy { init_ic_privacy() }

  public val ic_qq: DrawableResource by 
      lazy { init_ic_qq() }

  public val ic_selected: DrawableResource by 
      lazy { init_ic_selected() }

  public val ic_set_delete: DrawableResource by 
      lazy { init_ic_set_delete() }

  public val ic_set_enter: DrawableResource by 
      lazy { init_ic_set_enter() }

  public val ic_wechat: DrawableResource by 
      lazy { init_ic_wechat() }

  public val ic_zf_qq: DrawableResource by 
      lazy { init_ic_zf_qq() }

  public val ic_zf_wechat: DrawableResource by 
      lazy { init_ic_zf_wechat() }

  public val img_loading: DrawableResource by 
      lazy { init_img_loading() }

  public val img_selected_btn: DrawableResource by 
      lazy { init_img_selected_btn() }

  /**
   * To add a drawable, add a property like this one and a matching private init_ function below,
   * since each lazy block only calls its own function.
   */
  public val img_selected_btn_error: DrawableResource by 
      lazy { init_img_selected_btn_error() }
}

// Each init_ function hands over the accessor Drawable0.commonMain.kt already declares.
private fun init_compose_multiplatform(): DrawableResource = Res.drawable.compose_multiplatform
/**
 * These functions are file-private and do no caching themselves, so only the lazy delegates above
 * call them, and each runs at most once per successful initialization.
 */
private fun init_ic_apple_id(): DrawableResource = Res.drawable.ic_apple_id
private fun init_ic_close(): DrawableResource = Res.drawable.ic_close
private fun init_ic_complete_pop(): DrawableResource = Res.drawable.ic_complete_pop
private fun init_ic_error_pop(): DrawableResource = Res.drawable.ic_error_pop
private fun init_ic_fallback(): DrawableResource = Res.drawable.ic_fallback
private fun init_ic_login_delete(): DrawableResource = Res.drawable.ic_login_delete
private fun init_ic_login_phone(): DrawableResource = Res.drawable.ic_login_phone
private fun init_ic_login_validate(): DrawableResource = Res.drawable.ic_login_validate
private fun init_ic_phone(): DrawableResource = Res.drawable.ic_phone
private fun init_ic_privacy(): DrawableResource = Res.drawable.ic_privacy
private fun init_ic_qq(): DrawableResource = Res.drawable.ic_qq
private fun init_ic_selected(): DrawableResource = Res.drawable.ic_selected
private fun init_ic_set_delete(): DrawableResource = Res.drawable.ic_set_delete
private fun init_ic_set_enter(): DrawableResource = Res.drawable.ic_set_enter
private fun init_ic_wechat(): DrawableResource = Res.drawable.ic_wechat
private fun init_ic_zf_qq(): DrawableResource = Res.drawable.ic_zf_qq
private fun init_ic_zf_wechat(): DrawableResource = Res.drawable.ic_zf_wechat
private fun init_img_loading(): DrawableResource = Res.drawable.img_loading
private fun init_img_selected_btn(): DrawableResource = Res.drawable.img_selected_btn
private fun init_img_selected_btn_error(): DrawableResource = Res.drawable.img_selected_btn_error
