/*
 * Registers the app's repositories and services as Koin singletons, so each is built once, on its
 * first lookup, and then shared. Most are bound to an interface type, so consumers ask for the
 * interface and receive the implementation named here. The info repository takes its constructor
 * argument from the container through get(), which Koin resolves by the parameter type when the
 * repository is first built. The database binding hands out DatabaseManager.database rather than
 * constructing a new database.
 */
package com.elnoro.phoenix.ema.repository.di

import com.elnoro.phoenix.ema.database.DatabaseManager
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.repository.eedition.EEditionApiRepository
import com.elnoro.phoenix.ema.repository.eedition.EEditionRepository
import com.elnoro.phoenix.ema.repository.facebook.FacebookApiRepository
import com.elnoro.phoenix.ema.repository.facebook.FacebookRepository
import com.elnoro.phoenix.ema.repository.info.InfoRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionApiRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.mpp.MppApi2
import com.elnoro.phoenix.ema.repository.mpp.MppApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInRepository
import com.elnoro.phoenix.ema.repository.story.StoryReadRepository
import com.elnoro.phoenix.ema.repository.story.StoryRepository
import com.elnoro.phoenix.ema.repository.twitter.TwitterApiRepository
import com.elnoro.phoenix.ema.repository.twitter.TwitterRepository
import com.elnoro.phoenix.ema.services.api.twitter.TwitterAuthService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterSignInService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The config API repository calls androidContext(), which only works if Koin was started with an
 * Android context; otherwise that lookup fails when the repository is first built.
 */
val repositoryModule = module {

    //Config Section
    single<ServerConfigRepository> { ServerConfigApiRepository(androidContext()) }
    // These two are registered under their concrete classes with no interface binding, so callers
    // must request these exact classes.
    single { ServerConfigDatabaseRepositoryQuery() }
    single { ServerConfigDatabaseRepositoryCommand() }

    //Info Section
    single<InfoRepository> { ServerSectionApiRepository(get()) }
    // As in the config section, these are looked up by concrete class, unlike InfoRepository
    // above.
    single { ServerSectionDatabaseRepository() }
    single { ServerSectionDatabaseRepositoryCommand() }

    //Facebook Section
    single<FacebookRepository> { FacebookApiRepository() }

    //Social Sign In Section
    single<SocialSignInRepository> { SocialSignInApiRepository() }

    //Database section
    single<PhoenixDatabase> { DatabaseManager.database }

    //Mpp section
    single<MppApi2> { MppApiRepository() }

    // Anything that requests TwitterAuthService receives a TwitterSignInService.
    single<TwitterAuthService> { TwitterSignInService() }

    //Twitter Section
    single<TwitterRepository> { TwitterApiRepository() }

    //Story section
    single<StoryReadRepository> { StoryRepository() }

    //Eedition section
    single<EEditionRepository> { EEditionApiRepository() }

}
