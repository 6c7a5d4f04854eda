/*
 * Declares this module's drawable resources for the Compose Multiplatform resources library. Each
 * is a public extension property on Res.drawable whose lazy initializer builds a DrawableResource
 * from an id string and a set of ResourceItem entries, each pairing a qualifier set with a path
 * under composeResources. When the resource is used, the library matches the device density
 * against those qualifiers and falls back to the entry with an empty set. The file-level OptIn is
 * required because constructing DrawableResource and ResourceItem directly uses API marked
 * InternalResourceApi.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package com.ixtafen.login.generated.resources

import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the only entry with a single item: an XML file with an empty qualifier set. Every screen
 * density therefore gets this same file. Adding density variants means adding more ResourceItem
 * entries to this set.
 */
public val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // The id follows the "drawable:" prefix plus property name pattern used throughout this
      // file. It must stay distinct from every other id here.
      DrawableResource("drawable:compose_multiplatform", setOf(
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

/**
 * Kotlin's lazy with no mode argument is synchronized. The DrawableResource is built once, on
 * first read through Res.drawable, and concurrent first reads still get that one instance.
 */
public val Res.drawable.ic_apple_id: DrawableResource by lazy {
      // Four items carry the HDPI, XHDPI, XXHDPI and XXXHDPI qualifiers. The fifth has an empty
      // set and points at the plain drawable folder. No LDPI or MDPI item is listed, so those
      // densities can only be given one of these five files.
      DrawableResource("drawable:ic_apple_id", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_apple_id.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_apple_id.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_apple_id.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_apple_id.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_apple_id.png", -1, -1),
      ))
    }

/**
 * Each path starts with the composeResources root and the full package name, then the density
 * folder. If either the package or a file is renamed without updating these strings, the items
 * name files that are not there.
 */
public val Res.drawable.ic_close: DrawableResource by lazy {
      // Extension properties have no storage per receiver, so each lazy delegate here is a single
      // top-level holder, and every read of Res.drawable.ic_close gets the same object.
      DrawableResource("drawable:ic_close", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_close.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_close.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_close.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_close.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_close.png", -1, -1),
      ))
    }

/**
 * ic_complete_pop and ic_error_pop are separate ids backed by separate files. Replacing one asset
 * leaves the other unchanged.
 */
public val Res.drawable.ic_complete_pop: DrawableResource by lazy {
      // The id and all five paths repeat the name ic_complete_pop. Renaming the asset means
      // changing all six strings together, plus the files on disk.
      DrawableResource("drawable:ic_complete_pop", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_complete_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_complete_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_complete_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_complete_pop.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_complete_pop.png", -1, -1),
      ))
    }

/**
 * This entry has the same five-item layout as ic_complete_pop, with paths differing only in the
 * file name.
 */
public val Res.drawable.ic_error_pop: DrawableResource by lazy {
      // Each ResourceItem here carries exactly one qualifier, a screen density. No item combines
      // density with any other kind of qualifier, so this image varies only by density.
      DrawableResource("drawable:ic_error_pop", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_error_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_error_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_error_pop.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_error_pop.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_error_pop.png", -1, -1),
      ))
    }

/**
 * ic_fallback is an ordinary entry with the same five items. Nothing in this file picks it when
 * another drawable is missing.
 */
public val Res.drawable.ic_fallback: DrawableResource by lazy {
      // The folder suffix of each of the first four paths matches its DensityQualifier by name, as
      // in drawable-hdpi with HDPI. Nothing in this code checks that pairing, so a mismatched edit
      // would hand one density another density's file.
      DrawableResource("drawable:ic_fallback", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_fallback.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_fallback.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_fallback.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_fallback.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_fallback.png", -1, -1),
      ))
    }

/**
 * ic_login_delete and ic_set_delete are distinct ids with distinct files, even though both names
 * end in delete.
 */
public val Res.drawable.ic_login_delete: DrawableResource by lazy {
      // All five items pass the same two trailing -1 arguments. Only the qualifier set and the
      // path differ between them.
      DrawableResource("drawable:ic_login_delete", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_login_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_login_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_login_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_login_delete.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_login_delete.png", -1, -1),
      ))
    }

/**
 * ic_login_phone and ic_phone likewise resolve to different files. Changing one does not affect
 * the other.
 */
public val Res.drawable.ic_login_phone: DrawableResource by lazy {
      // Because the items sit in a Set, two that compare equal would collapse into one. Here each
      // differs in both qualifier and path, so all five survive.
      DrawableResource("drawable:ic_login_phone", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_login_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_login_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_login_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_login_phone.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_login_phone.png", -1, -1),
      ))
    }

/**
 * Each of the five paths ends in ic_login_validate.png. The file must exist under that exact name
 * in every density folder listed.
 */
public val Res.drawable.ic_login_validate: DrawableResource by lazy {
      // If this initializer threw, Kotlin's lazy would stay uninitialized and run it again on the
      // next read, rather than caching the failure.
      DrawableResource("drawable:ic_login_validate", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_login_validate.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_login_validate.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_login_validate.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_login_validate.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_login_validate.png", -1, -1),
      ))
    }

/**
 * The explicit public DrawableResource type makes Res.drawable.ic_phone readable outside the
 * module. The property only describes where the files are, and building it opens none of them.
 */
public val Res.drawable.ic_phone: DrawableResource by lazy {
      // The id is the drawable: prefix plus the property name, and the paths use that name with
      // .png. In compose_multiplatform the id uses underscores while the file name uses hyphens,
      // so the id need not equal the file name.
      DrawableResource("drawable:ic_phone", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_phone.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_phone.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_phone.png", -1, -1),
      ))
    }

/**
 * All density-qualified items in this file use .png. Only compose_multiplatform points at an .xml
 * file.
 */
public val Res.drawable.ic_privacy: DrawableResource by lazy {
      // Every path is relative and starts with composeResources/ followed by the package folder.
      // Across the five items only the drawable folder suffix changes.
      DrawableResource("drawable:ic_privacy", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_privacy.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_privacy.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_privacy.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_privacy.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_privacy.png", -1, -1),
      ))
    }

/**
 * ic_qq and ic_zf_qq are separate ids. Renaming one asset means editing only its own five paths.
 */
public val Res.drawable.ic_qq: DrawableResource by lazy {
      // The four density files and the unqualified one are alternatives for a single image, so all
      // five PNGs must be shipped under these exact paths.
      DrawableResource("drawable:ic_qq", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_qq.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_qq.png", -1, -1),
      ))
    }

/**
 * ic_selected, img_selected_btn and img_selected_btn_error are three independent resources, each
 * with its own five files.
 */
public val Res.drawable.ic_selected: DrawableResource by lazy {
      // Each lazy is independent, so the first read of ic_selected builds only this
      // DrawableResource and none of the other entries.
      DrawableResource("drawable:ic_selected", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_selected.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_selected.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_selected.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_selected.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_selected.png", -1, -1),
      ))
    }

/**
 * Like every entry here this is a val with no setter, so the resource a caller gets through this
 * property cannot be swapped at run time.
 */
public val Res.drawable.ic_set_delete: DrawableResource by lazy {
      // Its items point at the four drawable-*dpi folders and the plain drawable folder, the
      // five-folder layout shared by every .png entry in this set.
      DrawableResource("drawable:ic_set_delete", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_set_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_set_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_set_delete.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_set_delete.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_set_delete.png", -1, -1),
      ))
    }

/**
 * The set_ prefix is shared with ic_set_delete, but that is only in the names; each id refers only
 * to its own five files.
 */
public val Res.drawable.ic_set_enter: DrawableResource by lazy {
      DrawableResource("drawable:ic_set_enter", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_set_enter.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_set_enter.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_set_enter.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_set_enter.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_set_enter.png", -1, -1),
      ))
    }

/**
 * ic_wechat and ic_zf_wechat follow the same split as the qq pair, with separate ids and separate
 * files.
 */
public val Res.drawable.ic_wechat: DrawableResource by lazy {
      // ic_wechat and ic_zf_wechat have the same type, DrawableResource, so choosing the wrong
      // property compiles and just shows the other image.
      DrawableResource("drawable:ic_wechat", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_wechat.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_wechat.png", -1, -1),
      ))
    }

public val Res.drawable.ic_zf_qq: DrawableResource by lazy {
      // The layout is the same again, and only the zf_qq name changes in the id and the five
      // paths.
      DrawableResource("drawable:ic_zf_qq", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_zf_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_zf_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_zf_qq.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_zf_qq.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_zf_qq.png", -1, -1),
      ))
    }

public val Res.drawable.ic_zf_wechat: DrawableResource by lazy {
      // The pattern is unchanged: the "drawable:ic_zf_wechat" id plus the HDPI, XHDPI, XXHDPI,
      // XXXHDPI and unqualified paths, each ending in ic_zf_wechat.png.
      DrawableResource("drawable:ic_zf_wechat", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/ic_zf_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/ic_zf_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/ic_zf_wechat.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/ic_zf_wechat.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/ic_zf_wechat.png", -1, -1),
      ))
    }

/**
 * img_loading is initialized lazily like the rest, so nothing here is built until the property is
 * first read.
 */
public val Res.drawable.img_loading: DrawableResource by lazy {
      // The img_ prefix changes nothing in how the entry is built: it uses the same
      // DrawableResource call and five-item set as the ic_ entries.
      DrawableResource("drawable:img_loading", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/img_loading.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/img_loading.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/img_loading.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/img_loading.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/img_loading.png", -1, -1),
      ))
    }

public val Res.drawable.img_selected_btn: DrawableResource by lazy {
      // Its files are img_selected_btn.png in each folder. The error variant below only shares the
      // prefix of its name, and its items are listed separately.
      DrawableResource("drawable:img_selected_btn", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/img_selected_btn.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/img_selected_btn.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/img_selected_btn.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/img_selected_btn.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/img_selected_btn.png", -1, -1),
      ))
    }

/**
 * Adding a new density folder for this image requires adding another ResourceItem with the
 * matching qualifier. Otherwise only the five listed files can ever be chosen.
 */
public val Res.drawable.img_selected_btn_error: DrawableResource by lazy {
      // The id and paths add _error to img_selected_btn. Nothing in this file links the two
      // entries, so each must be kept in step with its own files.
      DrawableResource("drawable:img_selected_btn_error", setOf(
        ResourceItem(setOf(DensityQualifier.HDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-hdpi/img_selected_btn_error.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xhdpi/img_selected_btn_error.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxhdpi/img_selected_btn_error.png", -1, -1),
        ResourceItem(setOf(DensityQualifier.XXXHDPI), "composeResources/com.ixtafen.login.generated.resources/drawable-xxxhdpi/img_selected_btn_error.png", -1, -1),
        ResourceItem(setOf(), "composeResources/com.ixtafen.login.generated.resources/drawable/img_selected_btn_error.png", -1, -1),
      ))
    }
